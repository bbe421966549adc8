/*
 * Turns comma-separated strings into calls on the DataEye analytics SDK for accounts, stages,
 * tasks, items, virtual coins, custom events and session lifecycle. Each static method splits its
 * argument, checks a minimum field count, parses numbers and forwards the fields to the matching
 * DC class, logging "param error" and sending nothing when fields are missing. State is shared
 * through static fields: init stores the activity, doInit configures the SDK and sets isInit, and
 * onResume only reports once isInit is 1. So init must run before doInit, which must run before
 * the session calls take effect.
 */
package com.garneto.tools;

import android.util.Log;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCCoin;
import com.dataeye.DCEvent;
import com.dataeye.DCItem;
import com.dataeye.DCTask;
import com.dataeye.plugin.DCLevels;
import com.garneto.xialan.XialanActivity;

import java.util.HashMap;

public class DataEye {
    private static DataEye instance;
    /**
     * Set by the instance method init and passed to DCAgent in doInit and onResume; null until
     * init is called.
     */
    public static XialanActivity mActivity;
    public static final String TAG = "axon3d";
    /**
     * 0 until doInit finishes configuring the SDK, then 1; onResume checks it.
     */
    public static int isInit=0;

    public static final String appId = "YOUR_DATAEYE_APP_ID"; // 分配的应用ID

    /**
     * Although an instance method, it sets the static activity used by every static call, so it
     * must run, via getInstance(), before doInit.
     */
    public void init(XialanActivity activity){
        mActivity = activity;
    }

    public static void login(String str){   // 登录账号，设置区服
        // String.split drops trailing empty fields, so "acc1," yields one field and is rejected.
        String[] arr = str.split(",");
        if(arr.length < 2) {
            Log.e(TAG, "param error");
            return;
        }
        String accountId = arr[0];
        String serverId = arr[1];
        Log.d(TAG, "login, accountId:" + accountId + ", serverId:" + serverId);
        DCAccount.login(accountId);
        DCAccount.setGameServer(serverId);
    }

    public static void setLevel(String str){   // 设置等级
        Log.d(TAG, "setLevel, level:" + str);
        // Unlike the item and coin methods, a non-numeric level throws NumberFormatException out
        // of this method.
        int level = Integer.parseInt(str);
        DCAccount.setLevel(level);
    }
    ////////////////////////////////任务///////////////////////////////////////////

    public static void doStageComplete(String str){   // 任务完成
        Log.d(TAG, "doStageComplete, eventId:" + str);
        // Begin and complete are sent together, so one call records a whole stage.
        DCLevels.begin(str);
        DCLevels.complete(str);
    }

    public static void doStageFail(String str){   // 任务失败
	    Log.d(TAG, "doStageFail, param:" + str);
		String[] param = str.split(",");
		if(param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
        String eventId = param[0];
        String reason = param[1];
        // Format "stageId,reason"; the stage is begun and failed in one call.
        DCLevels.begin(eventId);
        DCLevels.fail(eventId, reason);
    }

    public static void doTaskComplete(String str){   // 任务完成
	    Log.d(TAG, "doTaskComplete, param:" + str);
		String[] param = str.split(",");
		if(param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
        String taskId = param[0];
        // Format "taskId,type"; a non-numeric type throws out of this method before anything is
        // sent.
        int taskType = Integer.parseInt(param[1]);
        DCTask.begin(taskId, taskType);
        DCTask.complete(taskId);
    }
    
        public static void doTaskFail(String str){   // 任务失败
	    Log.d(TAG, "doTaskFail, param:" + str);
		String[] param = str.split(",");
		if(param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}
        // Format "taskId,type,reason"; three fields are required.
        String taskId = param[0];
        int taskType = Integer.parseInt(param[1]);
        String reason = param[2];
        DCTask.begin(taskId, taskType);
        DCTask.fail(taskId, reason);
    }
    
    ////////////////////////////////////购买／获得／消耗////////////////////////////////////////////
   public static void doItemBuy(String str) {
    	Log.d(TAG, "doItemBuy, param:" + str);
		String[] param = str.split(",");
		// Format "itemId,itemType,count,price,coinType,channel", for example
		// "sword,weapon,2,100,gold,shop" buys 2 swords at price 100 in gold through shop.
		if(param.length < 6) {
			Log.e(TAG, "param error");
			return;
		}
		String itemId = param[0] ;
		String itemType = param[1];
		// Count and price are parsed in one try block; if either fails, nothing is sent.
		int itemCount = 0;
		int itemPrice = 0;
		try {
			itemCount = Integer.parseInt(param[2]);
			itemPrice = Integer.parseInt(param[3]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		
		String coinType = param[4];
		String channel = param[5];
		DCItem.buy(itemId, itemType, itemCount, itemPrice, coinType, channel);
    }
    
    public static void doItemGet(String str) {
    	Log.d(TAG, "doItemGet, param:" + str);
		String[] param = str.split(",");
		// Format "itemId,itemType,count,reason"; a non-numeric count is printed and the call is
		// dropped.
		if(param.length < 4) {
			Log.e(TAG, "param error");
			return;
		}
		String itemId = param[0] ;
		String itemType = param[1];
		int itemCount = 0;
		try {
			itemCount = Integer.parseInt(param[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}		
		String reason = param[3];
		DCItem.get(itemId, itemType, itemCount, reason);
    }
    
    public static void doItemConsume(String str) {
    	Log.d(TAG, "doItemConsume, param:" + str);
		String[] param = str.split(",");
		// Same four-field layout as doItemGet, reported as consumption.
		if(param.length < 4) {
			Log.e(TAG, "param error");
			return;
		}
		String itemId = param[0] ;
		String itemType = param[1];
		int itemCount = 0;
		try {
			itemCount = Integer.parseInt(param[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}		
		String reason = param[3];
		DCItem.consume(itemId, itemType, itemCount, reason);
    }
    
    //////////////////////////游戏币//////////////////////////////////
    public static void setCoinNum(String str) {
        Log.d(TAG, "setCoinNum, param:" + str);
		String[] param = str.split(",");
		// Format "currency,amount", for example "gold,1500" sets the gold balance to 1500; the
		// amount is parsed as a long.
		if(param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String currency = param[0];
		long virtualCurrencyAmount = 0;
		try {
			virtualCurrencyAmount = Long.parseLong(param[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}		
		DCCoin.setCoinNum(virtualCurrencyAmount, currency);
    }
    
    public static void doCoinGain(String str) {
    	Log.d(TAG, "doCoinGain, param:" + str);
		String[] param = str.split(",");
		// Format "currency,amount,total,reason", for example "gold,50,1050,quest" reports a gain
		// of 50 leaving 1050; DCCoin.gain takes the reason first.
		if(param.length < 4) {
			Log.e(TAG, "param error");
			return;
		}
		String currency = param[0];
		long virtualCurrencyAmount = 0;
		long totalVirtualCurrencyAmount = 0;
		try {
			virtualCurrencyAmount = Long.parseLong(param[1]);
			totalVirtualCurrencyAmount = Long.parseLong(param[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}	
		String reason = param[3];
		DCCoin.gain(reason, currency, virtualCurrencyAmount, totalVirtualCurrencyAmount);
    }

    public static void doCoinLost(String str) {
    	Log.d(TAG, "doCoinLost, param:" + str);
		String[] param = str.split(",");
		// Same layout as doCoinGain, reported as a loss.
		if(param.length < 4) {
			Log.e(TAG, "param error");
			return;
		}
		String currency = param[0];
		long virtualCurrencyAmount = 0;
		long totalVirtualCurrencyAmount = 0;
		try {
			virtualCurrencyAmount = Long.parseLong(param[1]);
			totalVirtualCurrencyAmount = Long.parseLong(param[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}	
		String reason = param[3];
		DCCoin.lost(reason, currency, virtualCurrencyAmount, totalVirtualCurrencyAmount);
    }
    

	////////////////////自定义事件/////////////////////
	public static void doEvent(String eventId) {
		Log.d(TAG, "doEvent, eventId:" + eventId);
		// The whole argument is the event id; it is not split.
		DCEvent.onEvent(eventId);
	}

	public static void doEventLabel(String str) {
		Log.d(TAG, "doEventLabel, param:" + str);
		String[] param = str.split(",");
		if (param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String label = param[1];
		DCEvent.onEvent(eventId, label);
	}

	public static void doEventMap(String str) {
		Log.d(TAG, "doEventMap, param:" + str);
		// Format "eventId,k1:v1;k2:v2"; since the argument is split on commas first, the map part
		// cannot contain commas, for example "login,level:5;vip:1" gives {level=5, vip=1}.
		String[] param = str.split(",");
		if (param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String info = param[1];
		HashMap<String, String> map = getMapData(info);
		DCEvent.onEvent(eventId, map);

	}

	public static void doEventCount(String str) {
		Log.d(TAG, "doEventCount, param:" + str);
		String[] param = str.split(",");
		if (param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		// Format "eventId,count"; a non-numeric count throws out of this method.
		int count = Integer.parseInt(param[1]);
		DCEvent.onEventCount(eventId, count);
	}

	public static void doEventDuration(String str) {
		Log.d(TAG, "doEventDuration, param:" + str);
		String[] param = str.split(",");
		if (param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		// Format "eventId,duration" with the duration parsed as a long.
		long duration = Long.parseLong(param[1]);
		DCEvent.onEventDuration(eventId, duration);
	}

	public static void doEventDurationLabel(String str) {
		Log.d(TAG, "doEventDurationLabel, param:" + str);
		String[] param = str.split(",");
		if (param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String label = param[1];
		// Format "eventId,label,duration".
		long duration = Long.parseLong(param[2]);
		DCEvent.onEventDuration(eventId, label, duration);
	}

	public static void doEventDurationMap(String str) {
		Log.d(TAG, "doEventDurationMap, param:" + str);
		String[] param = str.split(",");
		if (param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String info = param[1];
		// Format "eventId,map,duration", where the map uses the getMapData syntax.
		long duration = Long.parseLong(param[2]);
		HashMap<String, String> map = getMapData(info);

		DCEvent.onEventDuration(eventId, map, duration);
	}

	public static void doEventBeforeLogin(String str) {
		Log.d(TAG, "doEventBeforeLogin, param:" + str);
		String[] param = str.split(",");
		if (param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}

		String eventId = param[0];

		String info = param[1];
		// Same three-field layout as doEventDurationMap, sent as an event recorded before login.
		long duration = Long.parseLong(param[2]);
		HashMap<String, String> map = getMapData(info);

		DCEvent.onEventBeforeLogin(eventId, map, duration);
	}

	public static void doEventBegin(String eventId) {
		Log.d(TAG, "doEventBegin, eventId:" + eventId);
		DCEvent.onEventBegin(eventId);
	}

	public static void doEventBeginEx(String str) {
		Log.d(TAG, "doEventBeginEx, param:" + str);
		String[] param = str.split(",");
		if (param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String info = param[1];
		// Format "eventId,map,label"; the label is the third field even though the map is parsed
		// first.
		HashMap<String, String> map = getMapData(info);
		String label = param[2];
		DCEvent.onEventBegin(eventId, map, label);

	}

	public static void doEventEnd(String eventId) {
		Log.d(TAG, "doEventEnd, eventId:" + eventId);
		DCEvent.onEventEnd(eventId);
	}

	public static void doEventEndEx(String str) {
		Log.d(TAG, "doEventEndEx, param:" + str);
		String[] param = str.split(",");
		if (param.length < 3) {
			Log.e(TAG, "param error");
			return;
		}
		String eventId = param[0];
		String info = param[1];
		// Same layout as doEventBeginEx and closes the event it began.
		HashMap<String, String> map = getMapData(info);
		String label = param[2];
		DCEvent.onEventEnd(eventId, map, label);

	}

	/**
	 * Parses "k1:v1;k2:v2" into {k1=v1, k2=v2}. A pair without ":" is skipped. A repeated key
	 * keeps its last value, and a value is cut at its next ":".
	 */
	public static HashMap<String, String> getMapData(String info) {
		HashMap<String, String> map = new HashMap<>();
		String[] pairs = info.split(";");
		for (int i = 0; i < pairs.length; i++) {
			// Limit -1 keeps trailing empty parts, so "k:" yields ["k", ""] and stores k with an
			// empty value instead of being skipped.
			String[] pair = pairs[i].split(":", -1);
			if (pair.length < 2) {
				continue;
			}
			map.put(pair[0], pair[1]);
		}
		return map;

	}

    ///////////////////////////// init /////////////////////////////
    public static void doInit(String str) {
    	Log.d(TAG, "doInit, param:" + str);
		// Format "channelId,version"; mActivity must already be set through init.
		String[] param = str.split(",");
		if(param.length < 2) {
			Log.e(TAG, "param error");
			return;
		}
		String channelId = param[0];
		String version = param[1];
		// Version and report mode are set before initConfig, and isInit flips only after
		// initConfig returns, so onResume reports right away instead of waiting for the next
		// activity resume.
		DCAgent.setVersion(version);
		DCAgent.setReportMode(2);
		DCAgent.initConfig(mActivity, appId, channelId);
		isInit=1;
        onResume();
    }

	public static DataEye getInstance() {
        // Created lazily on the first call and reused afterwards.
        if(instance == null) {
            instance = new DataEye();
        }

        return instance;
    }
    
    //////////////////////以下为生命周期方法//////////////////////////////
	public static void onResume(){
		// Calls made before doInit completes are logged and skipped, not queued.
		if (isInit==1){
			Log.d(TAG, "onResume, is init finish ...");
			DCAgent.onResume(mActivity);
		} else {
			Log.d(TAG, "onResume, is not init ...");
		}
	}

    public static void onDestroy() {
        Log.d(TAG, "onDestroy ... ");
		// Pending data is uploaded before logout and the exit notice, so events from this session
		// are sent first.
		DCAgent.uploadNow();
        DCAccount.logout();
        DCAgent.onKillProcessOrExit();
    }
    
    public static void logout() {
    	Log.d(TAG, "logout ... ");
		// Same upload-then-logout order as onDestroy, but the SDK is not told the process is
		// exiting.
		DCAgent.uploadNow();
    	DCAccount.logout();
    }
}
