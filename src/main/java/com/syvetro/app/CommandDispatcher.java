/*
 * Maps an activity class, view id and action to a command class and runs a fresh instance of it.
 * Callers register a byte code per activity class and a short code per view id, bindCommand stores
 * a command under a key packed from those codes, and dispatch rebuilds the key for the live
 * activity and view, trying the activity-specific key before the global one. All tables are static
 * and shared process-wide.
 */
package com.syvetro.app;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.syvetro.app.Command.Action;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class CommandDispatcher {

	public static final String TAG = "CommandDispatcher";
	private static HashMap<Class<? extends Activity>, Byte> sContextCode = new HashMap<Class<? extends Activity>, Byte>();
	/**
	 * Lists, per non-global command class, each activity class it was bound to; binding the same
	 * pair twice adds the class twice.
	 */
	private static HashMap<Class<? extends Command>, ArrayList<Class<? extends Activity>>> sCommandContext = new HashMap<Class<? extends Command>, ArrayList<Class<? extends Activity>>>();
	private static SparseIntArray sSenderCode = new SparseIntArray();
	private static SparseArray<Class<? extends Command>> sCommands = new SparseArray<Class<? extends Command>>();

	@SuppressWarnings("unchecked")
	public static <Param> boolean dispatch(Activity context, View sender, Action action, Param... params){
		boolean result = false;
		int commandId = getCommandId(context.getClass(), sender.getId(), action, false);
		Class<? extends Command> command = sCommands.get(commandId);
		if (command == null)
		{
			// fall back to a command bound globally for this sender and action
			commandId = getCommandId(context.getClass(), sender.getId(), action, true);
			command = sCommands.get(commandId);
		}
		if (command != null)
		{
			try {
				// Needs a public constructor taking Activity, View and Action; if it is absent or
				// Execute throws, the exception is logged and dispatch returns false.
				Constructor<? extends Command> ctor = command.getConstructor(new Class[]{Activity.class, View.class, Action.class});
				Command<Param> instance = (Command<Param>) ctor.newInstance(context, sender, action);
				instance.Execute(params);
				result = true;
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
				Log.e(TAG, String.format("can't find command.(Activity: %s, View: %s, Action: %s)", context.getClass().getName(), sender.getId(), action));
			}
		}
		return result;
	}

	public static void addContextCode(Class<? extends Activity> context, byte code){
		if (sContextCode.containsKey(context)){
			throw new RuntimeException("context already exists");
		}
		sContextCode.put(context, code);
	}

	public static void addSenderCode(int senderId, short code){
		if (sSenderCode.indexOfKey(senderId) >= 0){
			throw new RuntimeException("sender already exists");
		}
		sSenderCode.put(senderId, code);
	}

	public static <Param> ArrayList<Class<? extends Activity>> getCommandContext(Class<? extends Command<Param>> command){
		return sCommandContext.get(command);
	}

	public static <Param> void bindCommand(Class<? extends Activity> context, int senderId, Action action, Class<? extends Command<Param>> command){
		try {
			Global isGlobal = command.getAnnotation(Global.class);
			// A command class carrying the Global annotation is stored with context code 0, so it
			// matches this sender and action in any activity; a later binding with the same key
			// replaces the earlier one.
			int commandId = getCommandId(context, senderId, action, isGlobal != null);
			sCommands.put(commandId, command);

			if (isGlobal == null){
				ArrayList<Class<? extends Activity>> contextList = sCommandContext.get(command);
				if (contextList == null){
					contextList = new ArrayList<Class<? extends Activity>>();
					sCommandContext.put(command, contextList);
				}
				contextList.add(context);
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
			throw new RuntimeException(e);
		}
	}

	// packs context code, sender code and action ordinal into one key
	private static int getCommandId(Class<? extends Activity> context, int senderId, Action action, boolean isGlobal) {
		byte contextCode = isGlobal ? 0 : sContextCode.get(context);
		int senderCode = sSenderCode.get(senderId);
		// A view id with no registered code gives 0. Example: context code 3, sender code 7 and
		// Tap (ordinal 0) give 50331648 + 458752 + 0 = 50790400, while the global key for that
		// view is 458752.
		return (contextCode << 24) + (senderCode << 16) + (0xff & action.ordinal());
	}

}
