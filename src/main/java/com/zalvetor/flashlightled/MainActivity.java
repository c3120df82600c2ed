package com.zalvetor.flashlightled;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	RelativeLayout entornoflash;
	ImageButton botonflash;
	ImageView sombra, sombraBtnOffOn;

	/**
	 * 0 is the normal screen, 1 the white-screen light.
	 */
	public int estado = 0;

	boolean widget = false;

	final int maxSeekFreq = 80;
	SeekBar seekbarFreq;
	volatile double frequency;
	/**************************************************************************/
	/* A android Strobe Runner example
	 * 
	 * Frequency unit are ms. 
	 * 
	 * Dependencies: function "turnOn" and "turnOff"
	 *               variable Camera cam or other valid camera ptr.
	 * 
	 **************************************************************************/

	public class StrobeRunner implements Runnable {

		volatile boolean requestStop = false; //set to true to stop this thread
		public boolean isRunning = false; //you can see if it is running

		/**
		 * Each toggle builds a fresh runner, so this guard only matters if the same instance is
		 * run twice.
		 */
		@Override
		public void run() {
			//if already running, return
			if (isRunning == true)
				return;

			//resets flags
			this.requestStop = false;
			this.isRunning = true;

			// The camera is opened lazily here because onResume, onStop and onDestroy release it.
			if (cam == null) {
				try {
					cam = Camera.open();
				} catch (RuntimeException ex) {
					// camera unavailable; the loop below stops on the first failure
				}
			}

			while (requestStop == false) {
				// Any runtime failure from the camera, including a null cam when opening failed,
				// ends the strobe instead of retrying.
				try {
					try {

						// A period of zero or less means steady light; the loop keeps the torch on
						// until a stop is requested.
						if (frequency <= 0.0) {
							turnOn();
							continue;
						}

						turnOn();


						// The cast applies before the halving, so the on time is whole
						// milliseconds; for a 104 ms period it is (long)1060.6 / 2 = 530 ms, and
						// for 30 ms it is 164 / 2 = 82 ms.
						Thread.sleep((long) Math.pow(frequency, 1.5)/2);


						turnOff();


						// The off time is the period itself, truncated to whole milliseconds, so
						// the on phase grows faster than the off phase as the period lengthens.
						Thread.sleep((long) frequency );
					}
					catch (InterruptedException e)
					{
						//ignore interruption here
					}
				}
				catch (RuntimeException e)
				{
					//ignore exception for now
					requestStop = true;
				}
			}

			// Runs however the loop ended, so the light is left off; turnOff swallows its own
			// exceptions, so this is harmless when cam is null.
			turnOff();
			isRunning = false;
			requestStop = false;
		}


	}

	/**************************************************************************/
	/* A android Strobe Runner example using the torch mode of CameraManager
	 * 
	 * Frequency unit are ms. 
	 * 
	 **************************************************************************/


	CameraManager mCameraManager1;
	StrobeRunner runner;
	TorchModeStrobeRunner torchModeRunner;
	Thread thread;

	/**
	 * Strobe for API 23 and up, driving the flash through CameraManager torch mode instead of the
	 * Camera object.
	 */
	public class TorchModeStrobeRunner implements Runnable {

		volatile boolean requestStop = false; //set to true to stop this thread
		public boolean isRunning = false; //you can see if it is running
		public boolean isTorchOn = false;
		CameraManager mCameraManager;

		@Override
		public void run() {
			//if already running, return
			if (isRunning == true) return;
			//resets flags
			this.requestStop = false;
			this.isRunning = true;

			try {
				mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

				//iterate through all available camera devices
				for (String id : mCameraManager.getCameraIdList()) {
					// Only the first camera that reports a flash unit is driven.
					if (mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
						while (requestStop == false) {
							try {
								try {

									if (frequency <= 0.0) {
										// isTorchOn makes steady mode switch the torch on once
										// instead of on every pass.
										if (!isTorchOn) {
											mCameraManager.setTorchMode(id, true);
											isTorchOn = true;
										}
										continue;
									}

									mCameraManager.setTorchMode(id, true);

									Thread.sleep((long) Math.pow(frequency, 1.5)/2);


									mCameraManager.setTorchMode(id, false);
									isTorchOn = false;

									Thread.sleep((long) frequency );

									mCameraManager.setTorchMode(id, false);

									if (frequency <= 0.0)

									{

									mCameraManager.setTorchMode(id, true);
									isTorchOn = true;

								}

								}
								catch (InterruptedException e)
								{
									//ignore interruption here
								}
							}
							catch (RuntimeException e)
							{
								requestStop = true;
							}
						}
						// Only steady mode leaves the torch on at loop exit; a strobe cycle always
						// ends with the torch off.
						if (isTorchOn) {
							mCameraManager.setTorchMode(id, false);
							isTorchOn = false;
						}
						isRunning = false;
						requestStop = false;
						break;
					}
				}

			} catch (CameraAccessException e) {
				// camera not accessible; the strobe simply does not run
			}

		}
	}

	/** Called when the activity is first created. */
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Must run before setContentView or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.fragment_main);




		entornoflash = (RelativeLayout) findViewById(R.id.entornoflash);

		botonflash = (ImageButton) findViewById(R.id.btnonoff);
		sombra = (ImageView) findViewById(R.id.ivsombra);
		sombra.setVisibility(View.INVISIBLE);
		sombraBtnOffOn = (ImageView) findViewById(R.id.sombrabtnonoff);
		seekbarFreq = (SeekBar) findViewById(R.id.seekBar);


		Intent intent= getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			if (extras.containsKey("widget"))
			{ widget = extras.getBoolean("widget"); }
		}


		// Check to see if the flashlight is available on this Android device
		if (hasCamera(this)) {

			/* Get an instance of the Camera object */
			try {
				// The camera is only opened here to read its parameters and is released again,
				// leaving it free for the strobe thread.
				cam = Camera.open();
				parameters = cam.getParameters();
				if (cam == null) {
					return;
				}
				cam.release();
			} catch (Throwable t) {
			}





			// device doesn't support flash
			// Show alert message
			if (!isFlashSupported()) {
				showNoFlashAlert();

				seekbarFreq.setVisibility(View.INVISIBLE);
				sombra.setVisibility(View.INVISIBLE);


			}


			//acá empieza widget
			if (widget==true){

				botonflash.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (runner.isRunning) {
							if (isFlashSupported()) {

								//Android Strobe Runner
								if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){


									if (!isFlashOn) {

										botonflash.setImageResource(R.drawable.btn_on);
										sombra.setVisibility(View.VISIBLE);


										torchModeRunner = new TorchModeStrobeRunner();
										thread = new Thread(torchModeRunner);
										thread.start();

										isFlashOn = true;

									} else {
										botonflash.setImageResource(R.drawable.btn_off);
										if (thread != null) {
											torchModeRunner.requestStop = true;
											thread = null;
											isFlashOn = false;
										}
									}

									//android-strobe-sun-java
								}else{



									if (!isFlashOn) {

										botonflash.setImageResource(R.drawable.btn_on);
										sombra.setVisibility(View.VISIBLE);


										runner = new StrobeRunner();
										thread = new Thread(runner);
										thread.start();

										isFlashOn = true;

									} else {
										botonflash.setImageResource(R.drawable.btn_off);
										if (thread != null) {
											runner.requestStop = true;
											thread = null;
											isFlashOn = false;
										}
									}

								}

							}
							else{
								// Without a flash unit the button falls back to a full-brightness
								// white screen, tracked by estado 1.
								botonflash.setImageResource(R.drawable.btn_on);
								PantallaBlanca();
								estado = 1;

								SetearBotones(estado);
							}






						}
					}
				});






			}
			//acá termina widget





		} else {

			Toast toast = Toast.makeText(getApplicationContext(), "NO camera on this device",
					Toast.LENGTH_LONG);
			toast.show();

		}

		//Android Strobe Runner


		botonflash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFlashSupported()) {

					//Android Strobe Runner
					if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){


						if (!isFlashOn) {

							botonflash.setImageResource(R.drawable.btn_on);
							sombra.setVisibility(View.VISIBLE);


							torchModeRunner = new TorchModeStrobeRunner();
							thread = new Thread(torchModeRunner);
							thread.start();

							isFlashOn = true;

						} else {
							botonflash.setImageResource(R.drawable.btn_off);
							if (thread != null) {
								torchModeRunner.requestStop = true;
								try { thread.join(); } catch (InterruptedException e) { }
								thread = null;
								isFlashOn = false;
							}
						}

						//android-strobe-sun-java
					}else{



						if (!isFlashOn) {

							botonflash.setImageResource(R.drawable.btn_on);
							sombra.setVisibility(View.VISIBLE);


							runner = new StrobeRunner();
							thread = new Thread(runner);
							thread.start();

							isFlashOn = true;

						} else {
							botonflash.setImageResource(R.drawable.btn_off);
							if (thread != null) {
								runner.requestStop = true;
								try { thread.join(); } catch (InterruptedException e) { }
								thread = null;
								isFlashOn = false;
							}
						}

					}


				}
				else{
					botonflash.setImageResource(R.drawable.btn_on);
					PantallaBlanca();
					estado = 1;

					SetearBotones(estado);
				}

			}
		});




		seekbarFreq.setMax(maxSeekFreq);
		seekbarFreq.setOnSeekBarChangeListener
				(new SeekBar.OnSeekBarChangeListener() {


					@Override
					public void onStopTrackingTouch(SeekBar seekBar) { }

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) { }

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							setSeekbarFreqProgress(progress);
						}
					}
				});


		seekbarFreq.setProgress(freqToSeek(frequency));

		BxAds.Init(this, 0, 0, 0, 0, false);
		BxAds.ReallocBanner(this);

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onResume() {

		if (cam != null) {

			// Destroy the camera object and shutting down the flash light
			// whenever the application sends to background to avoid locking
			// up the camera.
			cam.release();
			cam = null;

		}

		// Resumes the flash state from when the application was last stopped.
		if (isFlashOn) {

			//android-strobe-sun-java
			if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){

				torchModeRunner = new TorchModeStrobeRunner();
				thread = new Thread(torchModeRunner);
				thread.start();

				isFlashOn = true;

			}else{

				runner = new StrobeRunner();
				thread = new Thread(runner);
				thread.start();

				isFlashOn = true;

			}
		}


		super.onResume();
	}

	@Override
	protected void onStop() {
		// Destroy the camera object and shutting down the flash light
		// whenever the application sends to background to avoid locking
		// up the camera.


		//android-strobe-sun-java
		if (thread != null) {
			// The stop flag must go to the runner type that was started for this API level; the
			// thread is not joined and exits at its next loop check.
			if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
				torchModeRunner.requestStop = true;
			}else{
				runner.requestStop = true;
			}
			thread = null;
		}


		if (cam != null) {
			cam.release();
			cam = null;
		}



		super.onStop();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW, // TODO: choose an action type.
				"Main Page", // TODO: Define a title for the content shown.
				// TODO: If you have web page content that matches this app activity's content,
				// make sure this auto-generated web page URL is correct.
				// Otherwise, set the URL to null.
				Uri.parse("http://host/path"),
				// TODO: Make sure this auto-generated app deep link URI is correct.
				Uri.parse("android-app://com.zalvetor.flashlightled/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();

	}

	@Override
	protected void onDestroy() {

		// Destroy the camera object and shutting down the flash light
		// whenever the application exits to avoid locking up the camera.
		if (cam != null) {
			cam.release();
			cam = null;
		}

		super.onDestroy();

	}

	// user’s previous screen after pressing the Back key
	public void onBackPressed() {
		// From the normal screen Back exits; from the white screen it first restores the button
		// and background.
		if (estado == 0) {
			finish();
		} else
		{
			estadoPantallaBlanca();

			if (estado==2)
			{
				finish();
			}

		}
	}

	// COMPROBAR SI EL EQUIPO SOPORTA FLASH...

	private boolean isFlashSupported() {

		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	private void showNoFlashAlert() {
		new AlertDialog.Builder(MainActivity.this)
				.setMessage("Your device doesn't support flash light!")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("WARNING")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
	}

	public void SetearBotones(int estado){

		if (estado==0){
			entornoflash.setBackgroundResource(R.drawable.background2);


		}
		if (estado==1){
			botonflash.setVisibility(View.INVISIBLE);
			sombraBtnOffOn.setVisibility(View.INVISIBLE);
		}


	}


	public void PantallaBlanca (){

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Full brightness, applied to this window only.
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);
		entornoflash.setBackgroundColor(Color.WHITE);

		seekbarFreq.setVisibility(View.INVISIBLE);

		sombra.setVisibility(View.INVISIBLE);

		//mostrar cartel Toast
		Toast toast = Toast.makeText(getApplicationContext(), "Tap to turn off the flashlight",
				Toast.LENGTH_SHORT);
		toast.show();

		//para prevenir cambios cuando se este en pantalla blanca



		entornoflash.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting leaves the white screen; returning true consumes every
				// touch so the views underneath don't react.
				if(event.getAction() == MotionEvent.ACTION_UP){
					estadoPantallaBlanca();
				}
				return true;
			}
		});

	}
	public void estadoPantallaBlanca (){
		// The touch listener stays installed after leaving, so this check keeps later taps from
		// doing anything.
		if (estado == 1) {
			botonflash.setVisibility(View.VISIBLE);
			sombraBtnOffOn.setVisibility(View.VISIBLE);
			estado = 0;
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(layout);

			SetearBotones(estado);
			botonflash.setImageResource(R.drawable.btn_off);
		}
	}

	public void finish() {
		super.finish();

	}



	// frequency is converted by an algorithm
	private void setSeekbarFreqProgress(int v) {
		frequency =  seekToFreq(v);
		// Progress 0 to 5 is a dead zone meaning steady light, since both runners treat a period
		// of 0.0 or less as torch always on.
		if (v <= 5)
		{
			frequency = 0.0;
		}
	}

	private double seekToFreq(int seek)
	{
		if (seek < 0) seek = 0;

		double freq = 0.0;
		if (seek <= 1) {
			// Seek 0 and 1 give 0.1 and 0.2, but setSeekbarFreqProgress replaces anything up to 5
			// with 0.0.
			freq = 0.1 + seek/10.0;
		} else {
			// Above seek 1 the period falls as the bar rises: seek 6 gives 100 - (6 - 10) = 104 ms
			// and seek 80 gives 100 - 70 = 30 ms.
			freq = 100.0 - (seek - 10.0);
		}

		return freq;
	}


	private int freqToSeek(double f)
	{
		int ret = 0;
		if (f <= 0.94)
		{
			// At startup frequency is 0.0, which maps to progress 0 and so matches the
			// steady-light dead zone.
			ret = (int)Math.round(f)*10;
		} else {
			ret = (int)Math.round(f);
			ret += 9; //10 - 1 to fix the origin point display
		}
		// clamp to the seek bar range
		if (ret < 0) ret = 0;
		if (ret > maxSeekFreq) ret = maxSeekFreq;
		return ret;
	}



	//ACÁ EMPIEZA CÓDIGO PARA HACER FUNCIONAR LA LINTERNA
	//START LIGHT CODE HERE


	private GoogleApiClient client;
	Camera.Parameters parameters;
	Camera cam = null;

	/**
	 * Survives onStop so onResume can restart the strobe.
	 */
	boolean isFlashOn = false;

	public boolean hasCamera(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

	}

	@Override
	public void onStart() {
		super.onStart();

		// The client built in onCreate is connected before the view action starts, and onStop ends
		// the action before disconnecting.
		client.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW, // TODO: choose an action type.
				"Main Page", // TODO: Define a title for the content shown.
				// TODO: If you have web page content that matches this app activity's content,
				// make sure this auto-generated web page URL is correct.
				// Otherwise, set the URL to null.
				Uri.parse("http://host/path"),
				// TODO: Make sure this auto-generated app deep link URI is correct.
				Uri.parse("android-app://com.zalvetor.flashlightled/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}


	public void turnOn()
	{
		// Parameters are re-read on every on-phase and cached in the field, and turnOff reuses
		// that cached copy.
		parameters = cam.getParameters();

		if (parameters != null) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}

		cam.setParameters(parameters);
		cam.startPreview();
	}

	public void turnOff()
	{
		// Failures while switching off are swallowed so a stop never throws.
		try {

			if (parameters != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			cam.setParameters(parameters);

		} catch (Exception e) {

		}
	}


	//END LIGHT CODE HERE

}
