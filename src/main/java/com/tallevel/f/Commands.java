/*
 * Parses a console command line and carries it out: the first space-separated word picks the
 * command and the rest become its arguments. Help and echo print through the framework's println,
 * and goto starts MainActivity. Load, refresh and the three console commands send broadcasts with
 * this class's action strings, which receivers must register for. doCommand returns true for any
 * recognised command and false for empty input or an unknown word.
 */
package com.tallevel.f;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hp.smartmobile.SmartMobile;

import java.util.Arrays;

public class Commands {
	/**
	 * Action strings for the broadcasts sent below; receivers must match these values exactly.
	 */
	public static final String BROADCAST_ACTION_LOAD = "BROADCAST_ACTION_LOAD";
	public static final String BROADCAST_ACTION_REFRESH = "BROADCAST_ACTION_REFRESH";
	public static final String BROADCAST_ACTION_SHOW_CONSOLE = "BROADCAST_ACTION_SHOW_CONSOLE";
	public static final String BROADCAST_ACTION_HIDE_CONSOLE = "BROADCAST_ACTION_HIDE_CONSOLE";
	public static final String BROADCAST_ACTION_CLEAR_CONSOLE = "BROADCAST_ACTION_CLEAR_CONSOLE";
	
	
	/**
	 * Each command has a long and a short name, and doCommand accepts either.
	 */
	public static final String CMD_HELP = "help" ;
	public static final String CMD_HELP_S = "h" ;
	
	public static final String CMD_LOAD = "load" ;
	public static final String CMD_LOAD_S = "l" ;
	
	public static final String CMD_REFRESH = "refresh" ;
	public static final String CMD_REFRESH_S = "r" ;
	
	public static final String CMD_SHOW_CONSOLE = "showconsole" ;
	public static final String CMD_SHOW_CONSOLE_S = "sc" ;
	
	public static final String CMD_HIDE_CONSOLE= "hideconsole" ;
	public static final String CMD_HIDE_CONSOLE_S = "hc" ;
	
	public static final String CMD_CLEAR_CONSOLE= "clearconsole" ;
	public static final String CMD_CLEAR_CONSOLE_S = "cc" ;
	
	public static final String CMD_GOTO = "goto" ;
	public static final String CMD_GOTO_S = "g";
	

	public static final String CMD_ECHO = "echo" ;
	public static final String CMD_ECHO_S = "e";
	
	/**
	 * 
	 * @param context
	 * @param cmdString
	 * @return true doCommand handled ,false not
	 */
	public static boolean doCommand(Context context, String cmdString) {
		// Splitting on a single space keeps empty tokens: "echo  hi" yields args ["", "hi"]. A
		// leading space makes the command word empty, so nothing matches.
		if(!TextUtils.isEmpty(cmdString)){
			String[] strs=cmdString.split(" ");
			// Stays null when there is no argument word, so each handler must allow for null.
			String[] args=null;
			if(strs.length>1){
				args = Arrays.copyOfRange(strs, 1, strs.length);
			}
			String cmd=strs[0];
			
			// Help is compared case-sensitively while the other commands ignore case, so "HELP"
			// returns false but "LOAD" is handled.
			if (cmd.equals(CMD_HELP) || cmd.equals(CMD_HELP_S)) {
				StringBuilder sb = new StringBuilder();
				sb.append(CMD_HELP+"["+CMD_HELP_S+"]"+":show help.\n");
				sb.append(CMD_GOTO+"["+CMD_GOTO_S+"]"+":goto activity.\n");
				sb.append(CMD_ECHO+"["+CMD_ECHO_S+"]"+":print.\n");
				sb.append(CMD_LOAD+"["+CMD_LOAD_S+"]"+":load url.\n");
				sb.append(CMD_REFRESH+"["+CMD_REFRESH_S+"]"+":refresh page\n");
				sb.append(CMD_SHOW_CONSOLE+"["+CMD_SHOW_CONSOLE_S+"]"+":show console log.\n");
				sb.append(CMD_HIDE_CONSOLE+"["+CMD_HIDE_CONSOLE_S+"]"+":hide console log.\n");
				sb.append(CMD_CLEAR_CONSOLE+"["+CMD_CLEAR_CONSOLE_S+"]"+":clear console log.\n");				
				// The whole help text goes to doEcho as one argument, so it prints once, followed
				// by a trailing space.
				String[] hstr={sb.toString()};
				doEcho(context,hstr);
				return true;
			}
			if(cmd.equalsIgnoreCase(CMD_GOTO)
					||cmd.equalsIgnoreCase(CMD_GOTO_S)){
				
				// Arguments are ignored; goto always opens MainActivity.
				doGoto(context, args);
				return true;
			}
			if(cmd.equalsIgnoreCase(CMD_ECHO)
					||cmd.equalsIgnoreCase(CMD_ECHO_S)){
				
				doEcho(context, args);
				return true;
			}
			
			if(cmd.equalsIgnoreCase(CMD_LOAD)
					||cmd.equalsIgnoreCase(CMD_LOAD_S)){
				
				doLoad(context, args);
				return true;
			}
			
			if(cmd.equalsIgnoreCase(CMD_REFRESH)
					||cmd.equalsIgnoreCase(CMD_REFRESH_S)){
				
				doRefresh(context, args);
				return true;
			}
			
			if(cmd.equalsIgnoreCase(CMD_SHOW_CONSOLE)
					||cmd.equalsIgnoreCase(CMD_SHOW_CONSOLE_S)){
				
				doShowConsole(context, args);
				return true;
			}
			
			if(cmd.equalsIgnoreCase(CMD_HIDE_CONSOLE)
					||cmd.equalsIgnoreCase(CMD_HIDE_CONSOLE_S)){
				
				doHideConsole(context, args);
				return true;
			}
			
			if(cmd.equalsIgnoreCase(CMD_CLEAR_CONSOLE)
					||cmd.equalsIgnoreCase(CMD_CLEAR_CONSOLE_S)){
				
				doClearConsole(context,  args);
				return true;
			}
			
			
		}
		return false;
	}

	private static void doGoto(Context context, String[] args) {
		gotoMain(context);
	}
	
	private static void doEcho(Context context, String[] args) {
		// With no arguments nothing is printed; otherwise a space follows each word, so ["a","b"]
		// prints "a b ".
		if(args!=null){
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				builder.append(args[i]); //先把这个坐标对应的字符串放入到缓冲类中
				builder.append(" ");              //放入一个空格
			}
			SmartMobile.singleton().println(builder.toString());
		}
	}
	
	private static void doLoad(Context context, String[] args){
		// A bare load sends no broadcast.
		if(args==null){
			return;
		}
		Intent toBroad = new Intent(BROADCAST_ACTION_LOAD);
	    toBroad.putExtra("argsLen", args.length);
		for(int i=0;i<args.length;i++){
			toBroad.putExtra("arg"+i, args[i]);
		}
		context.sendBroadcast(toBroad);
	}
	
	private static void doShowConsole(Context context, String[] args){
		Intent toBroad = new Intent(BROADCAST_ACTION_SHOW_CONSOLE);
		context.sendBroadcast(toBroad);
	}
	
	private static void doHideConsole(Context context, String[] args){
		Intent toBroad = new Intent(BROADCAST_ACTION_HIDE_CONSOLE);
		context.sendBroadcast(toBroad);
	}
	
	private static void doClearConsole(Context context, String[] args){
		Intent toBroad = new Intent(BROADCAST_ACTION_CLEAR_CONSOLE);
		context.sendBroadcast(toBroad);
	}
	
	private static void doRefresh(Context context, String[] args){
		Intent toBroad = new Intent(BROADCAST_ACTION_REFRESH);
		context.sendBroadcast(toBroad);
	}
	
	private static void gotoMain(Context context) {
		// An explicit intent to MainActivity with no extras, started from the supplied context.
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}
	
	
}
