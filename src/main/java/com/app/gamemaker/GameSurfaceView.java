/*
 * Hosts the game's OpenGL ES rendering on a SurfaceView: the constructor sets up EGL, compiles
 * every shader program in a context bound to a pbuffer, creates a second context that shares those
 * objects, and starts a handler thread that does all later GL work. Surface callbacks on the UI
 * thread post messages to that thread, which binds or unbinds the window surface, loads the ROM,
 * launches the emulator and then runs a paint loop that reposts itself each frame. Touch events
 * become begin, move and end calls on MainController, with each pointer tracked by id.
 * dispatchEvent is synchronized on the view, so touch handling and frame work never overlap, and a
 * single static instance is built by create and read by getInstance.
 */
package com.app.gamemaker;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cybelio.gamemaker.dialog.DialogBuilder;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Window surface for the current holder; created in surfaceCreated and set to null once
	 * destroyed, so the paint and touch paths can tell there is nothing to draw on.
	 */
	public EGLSurface				eglSurface;
	public final EGLDisplay			eglDisplay;
	private final EGLConfig			eglConfig;
	public final EGLContext			eglContext;
	
	/**
	 * Positions keyed by MotionEvent pointer id; startXs/startYs are rewritten on every move, so
	 * they hold the previous position, while lastXs/lastYs supply the end points on ACTION_CANCEL.
	 */
	private Hashtable<Integer, Float>	startXs	= new Hashtable<>();
	private Hashtable<Integer, Float>	startYs	= new Hashtable<>();
	private Hashtable<Integer, Float>	lastXs	= new Hashtable<>();
	private Hashtable<Integer, Float>	lastYs	= new Hashtable<>();
	private Hashtable<Integer, Float>	downXs  = new Hashtable<>();
	private Hashtable<Integer, Float>	downYs  = new Hashtable<>();
	
	// message codes handled by the render thread
	private static final int	MSG_SET_EGL_SURFACE			= 1;
	private static final int	MSG_DESTROY_EGL_SURFACE		= 2;
	/**
	 * Visible to the package so other classes can post them; after handling either one the render
	 * thread notifies MainController.instance, so a sender can block in waitForNotify until it is
	 * done.
	 */
	static final int			MSG_LOAD_ROM				= 3;
	static final int			MSG_LAUNCH					= 4;
	private static final int	MSG_RUN_PAINT				= 5;
	public static int				renderState					= 0;
	/**
	 * Wall-clock time at the end of the previous frame, the baseline for frame pacing; set on
	 * launch and after every frame.
	 */
	private long					lastFrameTime;
	private static GameSurfaceView instance						= null;

	/**
	 * Builds the view only on the first call; later calls, whatever context they pass, keep the
	 * first instance, and no lock is taken.
	 */
	public static final void create(Context context) {
		if (instance == null) {
			instance = new GameSurfaceView(context);
		}
	}

	/**
	 * Called on the render thread after a message is handled: sleeps 200 ms while holding obj's
	 * monitor, then wakes every thread waiting on obj. A waiter in waitForNotify has released the
	 * monitor, so the notify reaches it, while any other thread trying to synchronize on obj is
	 * held for those 200 ms. If the sleep throws, the exception is printed and no notify is sent.
	 */
	public static void sleepAndNotify(Object obj) {
		synchronized (obj) {
			try {
				Thread.sleep(200);
				obj.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This blocks until another thread notifies on the same object. It has no timeout and no
	 * condition check, so a caller holds the monitor from before it sends its message until this
	 * wait: the render thread cannot notify before the wait starts.
	 */
	public static void waitForNotify(Object obj) {
		synchronized (obj) {
			try {
				// wait releases obj's monitor while blocked and takes it back before returning; an
				// interrupt or a spurious wakeup also ends the wait.
				obj.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null until create has run.
	 */
	public static final GameSurfaceView getInstance() {
		return instance;
	}
	
	/**
	 * Forgets every tracked pointer, so a later move for an old id is skipped by the null check in
	 * the move loop.
	 */
	private void clearTouchState() {
		startXs.clear();
		startYs.clear();
		lastXs.clear();
		lastYs.clear();
		downXs.clear();
		downYs.clear();
	}

	 /**
	  * All EGL and GL setup runs on the constructing thread; each failure only shows a dialog, and
	  * construction carries on.
	  */
	 private GameSurfaceView(Context context) {
        super(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its high 16 bits and the minor in its low 16,
        // so 0x30000 is 3.0; a lower value shows the dialog but setup still continues.
        int glEsVersion = am.getDeviceConfigurationInfo().reqGlEsVersion;
	    if (glEsVersion < 0x30000) {
			DialogBuilder.newInfo(context, GameStrings.unsupportedGlesMessage)
							.show();
		}
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] versions = new int[2];
        // eglInitialize writes the EGL major version to versions[0] and the minor to versions[1].
        EGL14.eglInitialize(eglDisplay, versions, 0, versions, 1);
        int[] configAttrs = new int[] {
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        int[] totalConfig = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one matching config; configs[0] is used even when the call fails.
        boolean chooseResult = EGL14.eglChooseConfig(eglDisplay, configAttrs, 0,
                configs, 0,
                1, totalConfig, 0);
        if (!chooseResult) {
        	DialogBuilder.newInfo(context, GameStrings.unsupportedGlesMessage)
					.show();
        } 
        eglConfig = configs[0];
        // EGL_CONTEXT_CLIENT_VERSION 3 asks for an OpenGL ES 3 context, and both contexts are
        // created with these attributes.
        int[] contextAttrs = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL14.EGL_NONE
        };
        EGLContext shaderContext = 
        		EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttrs, 0);
        if (shaderContext==EGL14.EGL_NO_CONTEXT) {
           DialogBuilder.newInfo(context, GameStrings.unsupportedGlesMessage +"-1")
					.show();
        }
        // A 1x1 pbuffer lets shaderContext become current before any window exists, because the
        // shaders have to compile inside a current context.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(eglDisplay, 
               eglConfig, 
               new int[]{
                       EGL14.EGL_WIDTH, 1,
                       EGL14.EGL_HEIGHT, 1,
                         EGL14.EGL_NONE}, 0);
         boolean makeCurrentResult = EGL14.eglMakeCurrent(eglDisplay, surface, surface, shaderContext);
         if (!makeCurrentResult) {
             int error =  EGL14.eglGetError();
             DialogBuilder.newInfo(MainController.activity, GameStrings.unsupportedGlesMessage+ error).show();
         }
         // Has to follow a successful eglMakeCurrent, because every GLES30 call goes to the
         // context current on this thread.
         compileShaders();
         // This context shares objects with shaderContext, so the programs compiled above can be
         // used on the render thread once it makes this context current.
         eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shaderContext, contextAttrs,0);
         if (eglContext==EGL14.EGL_NO_CONTEXT) {
            DialogBuilder.newInfo(MainController.activity, GameStrings.unsupportedGlesMessage+"-2")
			     .show();
         }
         // All later EGL and GL work runs on this thread's looper, so messages to renderHandler
         // are handled one at a time, in the order sent.
         HandlerThread renderThread = new HandlerThread("MyHandlerThread");
         renderThread.start();
         renderHandler = new Handler(renderThread.getLooper()) {
             @Override
             public void handleMessage(Message msg) {
                 // Only binds the surface; unlike the destroy, load and launch messages, no notify
                 // follows.
                 if (msg.what == MSG_SET_EGL_SURFACE) {
                     dispatchEvent(RenderEvent.TYPE_SetEGLSurface, null);
                 } else if (msg.what == MSG_DESTROY_EGL_SURFACE) {
                     dispatchEvent(RenderEvent.TYPE_DestroyEGLSurface, null);
                     // Wakes the UI thread blocked in surfaceDestroyed once the surface has been
                     // released.
                     GameSurfaceView.sleepAndNotify(MainController.instance);
                 } else if (msg.what == MSG_LOAD_ROM) {
                     dispatchEvent(RenderEvent.TYPE_LOAD_ROM, null);
                     GameSurfaceView.sleepAndNotify(MainController.instance);
                 } else if (msg.what == MSG_LAUNCH) {
                	 dispatchEvent(RenderEvent.TYPE_LAUNCH, null);
                     GameSurfaceView.sleepAndNotify(MainController.instance);
                 } else if (msg.what == MSG_RUN_PAINT) {
                	 // Each frame queues the next one at its end, so a single message keeps the
                	 // loop going.
                	 dispatchEvent(RenderEvent.TYPE_RUN_PAINT, null);
                 }
             }
         };
         getHolder().addCallback(this);
         setLongClickable(false);
         OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
		// Setting a click listener, even this empty one, marks the view clickable.
		setOnClickListener(listener);
     }
	 
	 /**
	  * Assigned in the constructor before the holder callback is registered, so surface callbacks
	  * always find it set.
	  */
	 public final Handler renderHandler;
	 
	 /**
	  * One program id per entry of shaderNames, in the same order, which is also the argument
	  * order given to dawnInitOpenGLES; 0 means not yet created.
	  */
	 public final int[] shaderPrograms = {0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	 
	 /**
	  * Each name is the base of two assets, name + ".vsh" and name + ".fsh".
	  */
	 private final String[] shaderNames = {
			 "shader_appui", 
			 "shader_scene0", 
			 "shader_scene1", 
			 "shader_scene2", 
			 "shader_bloom", 
			 "shader_scalebloom",
			 "shader_blurbloom",
			 "shader_screen",
			 "shader_particle_render",
			 "shader_particle_feedback",
			 "shader_scene0_1",
			 "shader_scene1_1",
			 "shader_scene1_2",
			 "shader_scene1_3",
	 };
	 /**
	  * For each index: creates a program, compiles and attaches the vertex and fragment shaders
	  * read from assets, then links. Compile and link failures are gathered into one text shown in
	  * a single dialog at the end. A failed compile still goes on to link, so one bad shader can
	  * add both its compile log and a link failure for the same index.
	  */
	 private void compileShaders() {
		 // A nonzero first program means this instance already built the set, so nothing is
		 // redone.
		 if (shaderPrograms[0] != 0) {
			 return ;
		 }
		 int[] status = new int[10];
		 StringBuffer shaderError = new StringBuffer();
		 for (int index = 0;index < shaderPrograms.length;index ++) {
			 if (shaderPrograms[index] != 0) {
				 GLES30.glDeleteProgram(shaderPrograms[index]);
			 }
			 shaderPrograms[index] = GLES30.glCreateProgram();
			 
			 String source = FileUtil.readAssetText(getContext(), shaderNames[index]+".vsh");
			 int vsh = GLES30.glCreateShader(GLES30.GL_VERTEX_SHADER);
			 GLES30.glShaderSource(vsh, source);
			 GLES30.glCompileShader(vsh);
			 GLES30.glGetShaderiv(vsh, GLES30.GL_COMPILE_STATUS,status,0);
			 if (status[0] == 0) {
				 // Each entry starts with "--- " and the index, so the dialog shows which program
				 // each log belongs to.
				 shaderError.append("--- " + index + GLES30.glGetShaderInfoLog(vsh));
			 }
			 GLES30.glAttachShader(shaderPrograms[index], vsh);
			 
			 source = FileUtil.readAssetText(getContext(), shaderNames[index]+".fsh");
			 int fsh = GLES30.glCreateShader(GLES30.GL_FRAGMENT_SHADER);
			 GLES30.glShaderSource(fsh, source);
			 GLES30.glCompileShader(fsh);
			 GLES30.glGetShaderiv(fsh, GLES30.GL_COMPILE_STATUS,status,0);
			 if (status[0] == 0) {
				 shaderError.append("--- " + index + GLES30.glGetShaderInfoLog(fsh));
			 }
			 GLES30.glAttachShader(shaderPrograms[index], fsh);
			 // the particle feedback shader captures its outputs with transform feedback
			 if (index == shaderPrograms.length - 1 - 4) {
				 GLES30.glTransformFeedbackVaryings(shaderPrograms[index], new String[] {
						 "vLoop", "vOriginalActiveDelay_OriginalLife", "vActiveDelay_Life", "vOriginalPosition", 
						 "vPosition", "vOriginalLinearVelocity", "vLinearVelocity", "vLinearAcceleration",
						 "vOriginalAngularProperties", "vAngularProperties", "vOriginalTransparencyProperties", 
						 "vTransparencyProperties", "vOriginalScaleProperties", "vScaleProperties"}, GLES30.GL_INTERLEAVED_ATTRIBS);
			 }
			 GLES30.glLinkProgram(shaderPrograms[index]);
			 
			 GLES30.glGetProgramiv(shaderPrograms[index], GLES30.GL_LINK_STATUS,status,0);
			 if (status[0]==0) {
				 shaderError.append("--- " + index + "glLinkProgram failed");
			 } 
		 }
		 if (shaderError.length() > 0) {
			 DialogBuilder.newInfo(getContext(),
					 shaderError.toString())
					.show();
		 }
		 renderState = 0;
		 // Hands all fourteen ids to MainController once the whole set is linked; ids of programs
		 // that failed are passed on as created.
		 MainController.dawnInitOpenGLES(0, 
				 shaderPrograms[0], shaderPrograms[1],
					 shaderPrograms[2], shaderPrograms[3], shaderPrograms[4],
					 shaderPrograms[5], shaderPrograms[6], shaderPrograms[7],
					 shaderPrograms[8], shaderPrograms[9], shaderPrograms[10],
					 shaderPrograms[11], shaderPrograms[12], shaderPrograms[13]);
	 }
	 
	 /**
	  * Picks the branch in dispatchEvent; the first five match the render-thread messages, and
	  * TOUCH comes from onTouchEvent.
	  */
	 public static enum RenderEvent {
		 TYPE_SetEGLSurface,
		 TYPE_DestroyEGLSurface,
		 TYPE_LOAD_ROM,
		 TYPE_LAUNCH,
		 TYPE_RUN_PAINT,
		 TYPE_TOUCH,
	}
	 /**
	  * Since this is synchronized on the view, a touch from the UI thread waits for any frame in
	  * progress on the render thread, pacing sleep included. It always returns null, and ev is
	  * read only for TYPE_TOUCH.
	  */
	 public synchronized int[] dispatchEvent(RenderEvent type, MotionEvent ev) {
        switch(type) {
          case TYPE_SetEGLSurface:
            // eglMakeCurrent binds to the calling thread, so this has to run on the render thread
            // for the frame loop's GL calls to reach eglContext; failure is only logged.
            boolean mr = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            if (!mr) {
            	System.out.println("!!!!! TYPE_SetEGLSurface Error!" + EGL14.eglGetError());
            }
            break;
          case TYPE_DestroyEGLSurface:
        	// Unbinding the surface but keeping the context current leaves the shared GL objects
        	// usable on this thread after the window is gone.
        	boolean result = EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE , EGL14.EGL_NO_SURFACE, eglContext);
        	if (!result) {
	   		  	System.out.println("!!!!! TYPE_SetEGLContext Error! " + EGL14.eglGetError());
        	}
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
            break;
          case TYPE_LOAD_ROM:
            MainController.loadSoundList();
            // Sounds load first, then the ROM from a "rom/" folder under the app's external
            // directory path.
            MainController.instance.dawnLoadRom(FileUtil.getExternalDirPath(MainController.activity)
            		+"rom/", 0, 0);
        	break;
          case TYPE_LAUNCH:
            MainController.EmulatorStart(0, 2);
            // Sets the pacing baseline so the first frame's wait is measured from launch.
            lastFrameTime = System.currentTimeMillis();
            renderHandler.sendEmptyMessage(MSG_RUN_PAINT);
            break;
          case TYPE_RUN_PAINT:
            // Read before drawing and used both to tick the emulator and to pace the frame.
            int fps = MainController.SceneGetFPS();
            if (eglSurface != null) {
              GLES30.glViewport(0, 0, surfaceWidth, surfaceHeight);
              GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
              GLES30.glEnable(GLES30.GL_BLEND);
                // The reused arrays get the same values every frame: longParams[0] is 1 and the
                // other written slots are 0.
                longParams[0] = 1;
                longParams[1] = 0;
                longParams[2] = 0;
                longParams[3] = 0;
                longParams[4] = 0;
                longParams[5] = 0;
                longParams[6] = 0;
                floatParams[0] = 0;
                floatParams[1] = 0;
                floatParams[2] = 0;
                floatParams[3] = 0;

				MainController.ScenePaintContent(longParams,floatParams);
				// The swap, like the pacing below, happens only when RomIsGLToolkitsDisabled
				// returns 0.
				if (MainController.RomIsGLToolkitsDisabled() == 0) {
				    EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                }
              MainController.EmulatorTickRun(fps);
              MainController.SceneTickIAnimate();
            }
            if (MainController.RomIsGLToolkitsDisabled() == 0) {
                // At fps 60, frameTime is 1/60 ≈ 0.01667 s and timeSpan truncates to 16 ms; if 10
                // ms have passed since lastFrameTime the thread sleeps 6 ms, and at 16 ms or more
                // it does not sleep.
                float frameTime = 1.0f / fps;
                int timeSpan = (int) (frameTime * 1000);

                try {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - lastFrameTime) < timeSpan) {
                        Thread.sleep(timeSpan - (curTime - lastFrameTime));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Taken after the sleep, so the next frame's budget starts once this one has finished
            // pacing, even when there is no surface.
            lastFrameTime = System.currentTimeMillis();
            // A new Timer runs once with no delay on its own thread, cancels itself and queues
            // MSG_RUN_PAINT, so the next frame runs after this message completes, with or without
            // a surface.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                timer.cancel();
                instance.renderHandler.sendEmptyMessage(MSG_RUN_PAINT);
              }
            }, 0);
          break;
          case TYPE_TOUCH: {
            // Touches while there is no surface are dropped, and no pointer state is updated.
            if (eglSurface == null) {
              return null;
            }
            int id;
            float x, y;
        	 switch(ev.getAction() & MotionEvent.ACTION_MASK)  {
	       		case MotionEvent.ACTION_DOWN:
	       		case MotionEvent.ACTION_POINTER_DOWN: {
	       			// getActionIndex picks the pointer that changed, so a second finger going down
	       			// reports only that finger.
	       			int i = ev.getActionIndex();
	       			id = ev.getPointerId(i);
	       			x= ev.getX(i);
	       	        y = ev.getY(i);
	       	        // All three position pairs start at the down point, so the first move's delta
	       	        // is measured from there.
	       	        downXs.put(id, x);
	       			downYs.put(id, y);
	      			startXs.put(id, x);
	      			startYs.put(id, y);
	      			lastXs.put(id, x);
	      			lastYs.put(id, y);
	      			MainController.EmulatorTouchesBegan(id, x, y);
	       			break;
	       		}
	       		case MotionEvent.ACTION_POINTER_UP:
	       		case MotionEvent.ACTION_UP: {
	       			int i = ev.getActionIndex();
	       			id = ev.getPointerId(i);
	       			x= ev.getX(i);
	       	        y = ev.getY(i);
	       	        // The lifted pointer's state is removed, and EmulatorTouchesEnded gets its
	       	        // final position.
	       	        downXs.remove(id);
	       			downYs.remove(id);
	       			startXs.remove(id);
	      			startYs.remove(id);
	      			lastXs.remove(id);
	      			lastYs.remove(id);
	      			MainController.EmulatorTouchesEnded(id, x, y);
	       			break;
	       		}
	       		case MotionEvent.ACTION_CANCEL:  {
	       			// every touch still down ends where it was last seen
	       			for (Integer pointer : lastXs.keySet()) {
	       				MainController.EmulatorTouchesEnded(pointer, lastXs.get(pointer), lastYs.get(pointer));
	       			}
	       			clearTouchState();
	       			break;
	       		}
	            case MotionEvent.ACTION_MOVE: {
	            	 float dX, dY;
	            	 // Every pointer is visited, since one ACTION_MOVE carries positions for all
	            	 // fingers that are down.
	            	 for (int i = 0;i < ev.getPointerCount();i ++) {
	            		 id = ev.getPointerId(i);
	            		 // a pointer that went down while there was no surface was never begun
	            		 if (startXs.get(id) == null) {
	            			 continue;
	            		 }
	 	            	 x  = ev.getX(i);
	                     y= ev.getY(i);
	                     // The delta runs from the previous move's position, or from the down
	                     // point: down at x=100 and a move to 110 give dX=10, then a move to 115
	                     // gives dX=5.
	                     dX = x - startXs.get(id);
	                     dY = y - startYs.get(id);
	                     lastXs.put(id, x);
	                     lastYs.put(id, y);
	                     MainController.EmulatorTouchesMoved(id, x, y, dX, dY);
	                     // Storing the current position here is what makes the next move's delta
	                     // step by step.
	                     startXs.put(id, x);
	                     startYs.put(id, y);
	            	 }
	                 break;
	            }
	          }
	        }
	      }
      return null;
    }
	 
    /**
     * Set by surfaceChanged and used for the viewport every frame; zero until the first
     * surfaceChanged call.
     */
    public int surfaceWidth;
	public int surfaceHeight;
	/**
	 * Reused each frame to pass parameters to ScenePaintContent; only the first seven long slots
	 * and four float slots are written.
	 */
	final long[] longParams = new long[100];
	final float[] floatParams = new float[100];
	@Override
	public boolean onTouchEvent(MotionEvent event) {
          // Runs on the thread that delivers touch events, not the render thread; returning true
          // keeps the rest of the gesture coming to this view.
          dispatchEvent(RenderEvent.TYPE_TOUCH, event);
          return true;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
       int[] surfaceAttrs = new int[] {
          EGL14.EGL_NONE
       };
       // Created here on the UI thread, but made current only on the render thread by the message
       // posted next.
       eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, holder.getSurface(), surfaceAttrs, 0);
        renderHandler.sendEmptyMessage(MSG_SET_EGL_SURFACE);
	}
    
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // This call blocks until the render thread has released and destroyed the surface, so the
        // surface does not go away while it is still in use.
        synchronized (MainController.instance) {
            renderHandler.sendEmptyMessage(MSG_DESTROY_EGL_SURFACE);
            GameSurfaceView.waitForNotify(MainController.instance);
        }
	}
}
