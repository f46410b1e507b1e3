package com.priravan.pictalk.data;

public class SexData {
	private final String [] sexs = {"?\ufffd\uc790", "?\ufffd\uc790"};
	
	public String [] getSexs(){
		return sexs;
	}
	
	/**
	 * Returns the 1-based position of the match, or -1. sex must be non-null.
	 */
	public int getSexCode(String sex){
		int code = -1;
		for(int i=0; i<sexs.length; i++){
			if(sex.equals(sexs[i])){
				code = (i+1);
				break;
			}
		}
		
		return code;
	}
		
	/**
	 * Codes outside 1..sexs.length give "".
	 */
	public String getSexName(int code){
		String sexName = "";
		if(code>=1 && code<=sexs.length)
			sexName = sexs[code-1];
		
		return sexName;
	}
}
