package com.priravan.pictalk.data;

public class SecondData {
	private final String [] seconds = {
										"1초","2초","3초","4초","5초","6초","7초" ,"8초", "9초", "10초", "15초"
										};
	
	/**
	 * @param second ex) "3초"
	 * @return 1-based code, or -1 if not found
	 */
	public int getSecondCode(String second){
		int code = -1;
		for(int i=0; i<seconds.length; i++){
			if(second.equals(seconds[i])){
				// Codes are 1-based positions, not second counts. "3초" gives 3, but "15초" gives
				// 11.
				code = (i+1);
				break;
			}
		}
		return code;
	}
	
	/**
	 * Codes outside 1..11 give "" instead of throwing.
	 */
	public String getSecondsName(int code){
		String secondName = "";
		if(code>=1 && code<=seconds.length)
			secondName = seconds[code-1];
		
		return secondName;
	}

	public String[] getSeconds() {
		return seconds;
	}
}
