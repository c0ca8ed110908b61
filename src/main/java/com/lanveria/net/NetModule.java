/*
 * Static registry that maps names to server and client factories. newServer and newClient look up
 * a name, pass the Bundle on, and return null for names that were never registered. Registering
 * the same name twice keeps only the latest factory.
 */
package com.lanveria.net;

import android.os.Bundle;

import java.util.HashMap;

public class NetModule {

	public static HashMap<String, IServerUnit> sServerMap = new HashMap<String, IServerUnit>();
	public static HashMap<String, IClientUnit> sClientMap = new HashMap<String, IClientUnit>();
	
	
	public interface IServerUnit {
		IServer newServer(Bundle param);
	}
	
	public interface IClientUnit {
		IClient newClient(Bundle param);
	}
	
	public static void registServer(String name,IServerUnit server){
		sServerMap.put(name, server);
	}
	
	public static void registClient(String name,IClientUnit client){
		sClientMap.put(name,client);
	}
	
	public static IServer newServer(String name,Bundle bundle){
		IServerUnit u = sServerMap.get(name);
		return u!=null?u.newServer(bundle):null;
	}
	
	public static IClient newClient(String name,Bundle param){
		IClientUnit u = sClientMap.get(name);
		return u!=null?u.newClient(param):null;
	}
	

}
