package com.priravan.pictalk.data;

public class SexData {
	private final String [] sexs = {"?\ufffd\uc790", "?\ufffd\uc790"};
	
	public String [] getSexs(){
		return sexs;
	}
	
	/**
	 * Returns the 1-based position of the match, or -1. getSex must be non-null.
	 */
	public int getSexCode(String getSex){
		int code = -1;
		for(int i=0; i<sexs.length; i++){
			if(getSex.equals(sexs[i])){
				code = (i+1);
				break;
			}
		}
		
		return code;
	}
		
	/**
	 * Codes outside 1..sexs.length give "".
	 */
	public String getSexName(int getCode){
		String sexName = "";
		if(getCode>=1 && getCode<=sexs.length)
			sexName = sexs[getCode-1];
		
		return sexName;
	}
}
