/*
 * Binds to an external device service, keeps the printer handle it returns, and runs print jobs on
 * it. The usual order is bindDeviceService, then isDeviceConnected until it reports true, then
 * printLines. printLines resets the printer, queues each text line and starts printing. The
 * ServiceConnection callback fills deviceService, printer and sideChannel and sets
 * connectionState. startPrint waits on the printDone and printFailed flags, which the print
 * listener sets together with resultCode and errorMessage.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import device.service.remote.api.aidl.DeviceModule;
import device.service.remote.api.aidl.DeviceService;
import device.service.remote.api.aidl.PrintListener;
import device.service.remote.api.aidl.Printer;

public class DevicePrinter {
	private DeviceService deviceService;
	private DeviceModule sideChannel;
	private Printer printer;
	String errorMessage;
	String resultCode;
	/**
	 * Volatile because the print listener writes these on a binder thread while startPrint polls
	 * them on the caller's thread.
	 */
	volatile boolean printDone;
	volatile boolean printFailed;
	/**
	 * 0 after a bind request, 1 once the service interfaces are obtained, 12 after a disconnect.
	 * ConnectionWaiter stops on any positive value, but only 1 counts as connected.
	 */
	volatile int connectionState;
	String logTag="cmxvxposlib";
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@SuppressLint("LongLogTag")
		@Override
		public void onServiceDisconnected(ComponentName name) {
			log(logTag,"deviceService Reconnecting");
			// A positive value other than 1 ends any ConnectionWaiter poll while isDeviceConnected
			// still reports false; deviceService stays set, so bindAndAwait returns early on its
			// next call.
			connectionState=12;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			onServiceBound(service);
		}
	};
	// Polls the connection state for up to 60 rounds before giving up
	class ConnectionWaiter extends Thread
	{
		public void run()
		{
			// Each round sleeps twice for 500 ms, so 60 rounds wait about 60 seconds before giving
			// up.
			int k=60;
			log(logTag,"ServiceStatus Started");
			while (k-->0)
			{
				if(connectionState>0)
				{
					log(logTag,"Device Connected" +connectionState);
					break;
				}
				try
				{
					SystemClock.sleep(500);
					Thread.sleep(500);
				}
				catch (Exception ex){}
			}
			log(logTag,"ServiceStatus comp");
		}
	}

	private boolean printText(Printer printer, String text, int font, int align, boolean bold)
	{
		// Queues one line with its font, alignment and bold style, always ending in a newline;
		// false only if addText throws.
		boolean inProgress=true;
		try
		{
			Bundle bundle = new Bundle();
			bundle.putInt("font", font);
			bundle.putInt("align", align);
			bundle.putBoolean("bold", bold);
			bundle.putString("fontStyle", "English");
			bundle.putBoolean("newline", true);
			printer.addText(bundle, text);
		} catch (Exception e) {
			e.printStackTrace();
			inProgress=false;
		}
		return inProgress;
	}
	@SuppressLint("LongLogTag")
	private boolean bindAndAwait(Activity context, boolean wait)
	{
		boolean inProgress=false;
		try
		{
			log(logTag," deviceService="+(deviceService!=null));
			// When a service interface is already held, no new bind is issued and the method
			// returns false.
			if(null!=deviceService){return false;}
			// Cleared before binding so that the waiter reacts only to the state set by this
			// bind's callbacks.
			connectionState=0;

			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.vfi.smartpos.deviceservice","com.verifone.smartpos.service.VerifoneDeviceService"));
			intent.setAction("com.vfi.smartpos.device_service");
			intent.setPackage("com.vfi.smartpos.deviceservice");
			boolean bound = context.bindService(intent,serviceConnection, Service.BIND_AUTO_CREATE);

			log(logTag,(!bound)?"deviceService bind failed":"deviceService bind success");

			// With wait, the caller blocks until the waiter ends and succeeds only if the state is
			// exactly 1, so a timeout (still 0) or a disconnect (12) gives false. Without wait,
			// the result is true even when bindService returned false.
			if(wait)
			{
				Thread thread = new ConnectionWaiter();
				thread.start();
				try
				{
					thread.join();
				} catch (Exception e){}

				if(connectionState==1)
				{
					inProgress=true;
				}
			}
			else
			{
				inProgress=true;
			}
		} catch (Exception e) {
			inProgress=false;
			errorMessage=e.getMessage();
			log(logTag,"bindDeviceService"+errorMessage);
			e.printStackTrace();
		}

		log(logTag," bindDeviceService comp"+connectionState+" "+inProgress);
		return inProgress;
	}
	private boolean configurePrinter(Printer printer, int level)
	{
		boolean inProgress=true;
		try
		{
			printer.reset();
			// values outside 0..7 fall back to 7
			printer.setLevel((level > 7 || level < 0) ? 7: level);
		} catch (Exception e) {
			e.printStackTrace();
			inProgress=false;
		}
		return inProgress;
	}
	@SuppressLint("LongLogTag")
	private void onServiceBound(IBinder service)
	{
		try
		{
			log(logTag,"ServiceConnected.");
			// connectionState becomes 1 only after the binder conversion, getPrinter and
			// getModule(0) all succeed; an exception leaves it at 0.
			deviceService = DeviceService.Stub.asInterface(service);
			printer = deviceService.getPrinter();
			sideChannel = deviceService.getModule(0);
			connectionState=1;
		} catch (Exception e) {
			log(logTag,"ServiceConnected"+e.getMessage());
			e.printStackTrace();
		}
		log(logTag,"Service com");
	}
	@SuppressLint("LongLogTag")
	private boolean startPrint(Printer printer)
	{
		boolean inProgress=true;
		try
		{
			// Cleared before starting so that a flag left by an earlier job cannot end this wait
			// at once.
			printDone=false;
			printFailed=false;
			printer.startPrint(new PrintListener.Stub() {
				@Override
				public void onFinish() {
					errorMessage="Printer Success";
					log(logTag,errorMessage);
					resultCode="0";
					// The success text is only logged; errorMessage ends up empty and resultCode
					// is "0".
					errorMessage="";
					printDone=true;
				}
				@Override
				public void onError(int error)
				{
					// The error code is appended to "2" as text, for example error 3 gives
					// resultCode "23" and errorMessage "Printer Error23".
					resultCode="2"+error;
					errorMessage="Printer Error"+resultCode;
					log(logTag,errorMessage);
					printFailed=true;
				}
			});

			// wait for the print callback, at most 60 rounds of 500 ms
			int k=60;
			while (k>0 && !printFailed && !printDone )
			{
				try
				{
					SystemClock.sleep(500);
				} catch (Exception e) {}
				k--;
			}
		} catch (Exception e) {
			inProgress=false;
			e.printStackTrace();
		}
		// The wait ending after 60 rounds still returns true; only an exception from startPrint
		// gives false.
		return inProgress;
	}
	private int log(String title, String message)
	{
		int r=0;
		try
		{
			// Writes to standard output only for a non-null message, then to Log.i; any exception
			// is swallowed and 0 is returned.
			if(message!=null){System.out.print(title+":"+message);}
			r= Log.i(title, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	/**
	 * Issues the bind without waiting, so the caller must poll isDeviceConnected before printing.
	 */
	public boolean bindDeviceService(Activity context)
	{
		boolean inProgress=false;
		try
		{
			inProgress=bindAndAwait(context, false);
		} catch (Exception e) {
			errorMessage=e.getMessage();
			log(logTag,"bindDeviceService"+errorMessage);
			e.printStackTrace();
		}

		return inProgress;
	}
	public boolean isDeviceConnected()
	{
		boolean inProgress=false;
		try
		{
			{
				if(connectionState==1)
				{
					inProgress=true;
				}
			}
		} catch (Exception e) {
			log(logTag,"DeviceServiceConnected"+e.getMessage());
			e.printStackTrace();
		}
		log(logTag," DeviceServiceConnected comp"+connectionState+" "+inProgress);

		return inProgress;
	}

	/**
	 * Uses a fixed level of 7. A null printer makes configurePrinter throw inside its own try and
	 * return false.
	 */
	public boolean initPrinter()
	{
		boolean inProgress=true;
		int level = 7;
		try
		{
			inProgress=configurePrinter(printer, level);
		} catch (Exception e) {
			e.printStackTrace();
			inProgress=false;
		}
		return inProgress;
	}
	/**
	 * The four arrays are parallel. For example, 3 items with 2 alignments returns false before
	 * the printer is touched. A null array throws inside the try and gives false.
	 */
	public boolean printLines(String items[],int fontSizes[],int aligns[],boolean bolds[])
	{
		boolean inProgress=false;
		try
		{
			if(printer==null){return false;}
			if(items.length==fontSizes.length && items.length==aligns.length && items.length==bolds.length)
			{}
			else
			{
				return false;
			}
			int level = 7;
			inProgress=configurePrinter(printer, level);
			if(!inProgress){return inProgress;}
			for(int k=0;k<items.length;k++)
			{
				inProgress=printText(printer, items[k], fontSizes[k], aligns[k], bolds[k]);
				if(!inProgress){return inProgress;}
			}
			inProgress=startPrint(printer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inProgress;
	}
}
