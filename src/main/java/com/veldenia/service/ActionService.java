package com.veldenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.veldenia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base encapsulation for a Service. This allows for actions based on Intent action strings.
 * 
 * Subclasses can support "onBind". This class handles "onStartCommand".
 * 
 * <pre>
 * public class TestService extends ActionService {
 *     public TestService() {
 *         super(TAG);
 *
 *         // add all of the action handlers
 *         _actionMap.put(START_ACTION, new StartAction());
 *         _actionMap.put(ACTION_2, new Action2());
 *     }
 *     
 *     class StartAction implements Action {
 *         public void onHandleIntent(Intent intent) throws Exception {  
 *             // do something
 *         }
 *     }
 *     
 *     class Action2 implements Action {
 *         public void onHandleIntent(Intent intent) throws Exception {  
 *             // do something
 *         }
 *     }
 * }
 * 
 * </pre>
 * 
 *
 */
public abstract class ActionService extends Service {
	/**
	 * volatile so that threads other than the one that ran onCreate see the handler once it is
	 * created.
	 */
	protected volatile IntentHandler _intentHandler;
    protected String _name;
    /**
     * With START_STICKY the system may restart the service with a null intent. onHandleIntent
     * ignores such intents.
     */
    protected int _startFlag = Service.START_STICKY;
	/**
	 * Filled by subclass constructors, before any intent arrives. It is read on the handler
	 * thread.
	 */
	protected Map<String, Action> _actionMap = new HashMap<String, Action>();
	
	private Logger _logger = LoggerFactory.getLogger(getClass());

	public interface Action {
	    void onHandleIntent(Intent intent) throws Exception;
	}
		
	public ActionService(String name) {
	    super();
	    setName(name);
	}
	
    public Logger getLogger() {
        return _logger;
    }
    	
    protected void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public Handler getHandler() {
        return _intentHandler;
    }
	    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Every intent is queued to one handler thread, so actions run one at a time in arrival
	    // order.
	    Message msg = _intentHandler.obtainMessage();
	    msg.arg1 = startId;
	    msg.obj = intent;
	    _intentHandler.sendMessage(msg);
	    
	    // Returns as soon as the intent is queued, not when its action finishes.
	    return _startFlag;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread(_name);
		thread.start();
		
		_intentHandler = new IntentHandler(thread.getLooper());
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // Quitting the looper discards intents still queued; their actions never run.
	    _intentHandler.getLooper().quit();
	}

	/**
	 * Called from the IntentHandler class (in it's own thread) when it is passed an intent of work to process.
	 * 
	 * This default implementation calls the appropriate action handler from _actionMap.
	 * 
	 * @param intent
	 *            the intent with work to do
	 */
	protected void onHandleIntent(Intent intent) {
	    LogUtils.logIntent(_logger, intent);
	    
	    if (intent != null) {
	        String action = intent.getAction();
	        // An intent with an unknown or null action finds no handler and is skipped.
	        Action handler = _actionMap.get(action);
	        _logger.debug("action {} => {}", action, handler);
	        if (handler != null) {
	            try {
	                handler.onHandleIntent(intent);
	            }
	            catch (Exception e) {
	                // The exception is logged and not rethrown, so the handler thread keeps
	                // serving later intents.
	                _logger.error("{}", e);
	            }
	        }
	    }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported unless a subclass overrides this.
		return null;
	}
	
	/**
	 * Subclass of Handler that just passes intents on to onHandleIntent
	 * 
	 *
	 */
	private final class IntentHandler extends Handler {
		public IntentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent)msg.obj);
		}
	}

}
