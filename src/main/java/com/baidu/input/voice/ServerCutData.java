/*
 * Holds an index, corpus text, error code, result strings and two serial strings; toString joins
 * the scalar fields with underscores and appends every result with no separator.
 */
package com.baidu.input.voice;

import java.util.ArrayList;

class ServerCutData{		
	int idx;
	String corpus;
	int errorCode;
	ArrayList<String> resultList;
	String serialNum;
	String sn;
	
	public String toString(){
		StringBuilder temp=new StringBuilder();
		temp.append("idx:").append(idx).append('_').
		append(corpus).append('_').
		append("errorCode:").append(errorCode).append('_').
		append(serialNum).append('_').
		append("sn:").append(sn).append(':');
		// A null list leaves the results off.
		if(resultList != null){
			for(int i=0; i<resultList.size(); i++){
				temp.append(resultList.get(i));
			}
		}
		return temp.toString();
	}
}
