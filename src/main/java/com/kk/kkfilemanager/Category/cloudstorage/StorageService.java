/*
 * Data holder for one cloud storage entry: a display name, a usage text, an integer type that
 * StorageAdapter uses as both view type and icon choice, and an account string.
 */
package com.kk.kkfilemanager.Category.cloudstorage;

public class StorageService {
	private String name;
	private String usage;
	private int type;
	private String account;
	
	public StorageService(String name,String usage,int type,String account){
		this.account = account;
		this.name = name;
		this.type = type;
		this.usage = usage;
	}
	/**
	 * Gives empty name and usage and type 0, and leaves account null.
	 */
	public StorageService(){
		this.name = "";
		this.usage = "";
		this.type = 0;
	}
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getUsage(){
		return usage;
	}
	public void setUsage(String usage){
		this.usage = usage;
	}
	
	public int getType(){
		return type;
	}
	public void setType(int type){
		this.type = type;
	}
	public void setAccount(String account){
		this.account = account;
	}
	public String getAccount(){
		return this.account;
	}
}
