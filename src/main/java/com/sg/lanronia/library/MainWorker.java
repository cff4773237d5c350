/*
 * Relays a camera's live stream: preview() opens a keep-alive UDP socket, creates the queues and
 * starts a Receiver thread, which contacts the camera over HTTP, opens a native receive link,
 * reads codec extra data and then pulls encoded packets into the queues. start(), which needs
 * preview() to have run first because it neither sets isWorking nor creates queues, adds a
 * Streamer thread that opens a native outgoing link and interleaves audio and video by pts. When a
 * SurfaceView is given, a Renderer thread feeds a MediaCodec decoder from its own video queue.
 * Every loop polls the shared volatile isWorking flag, and stop() clears it, joins the threads and
 * drops the queues. A one-second timer reports queue depth and bit rates to RepeaterImpl.
 */
package com.sg.lanronia.library;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sg.lanronia.library.datatypes.EncodedData;
import com.sg.lanronia.library.datatypes.ExtraData;
import com.sg.lanronia.library.mediacodec.BaseMediaCodec;
import com.sg.lanronia.library.mediacodec.MediaCodecFormat;
import com.sg.lanronia.library.mediacodec.VideoCodecImpl;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MainWorker {

	/**
	 * Read on the Receiver, Streamer and Renderer threads and in both timer tasks. It is set true
	 * in preview() and false in stop() and stopReceiver(); volatile makes a change visible to
	 * those threads without locking.
	 */
	private volatile boolean isWorking;
	/**
	 * True when a SurfaceView was supplied; it decides whether a Renderer runs and whether video
	 * packets are copied to the renderer queue.
	 */
	private boolean isSurfaceSet;

	/**
	 * Running bit totals (bytes << 3). The Receiver and the Streamer reset them to 0 when they
	 * start, and CallbackTask turns successive differences into per-second rates.
	 */
	private long mBitesReceived, mBitesSent;
	private Parameters mParameters; // user parameters. New instance on each preview
	/**
	 * Created in preview() with a 4-second timeout, used by the keep-alive task, and closed in
	 * stop().
	 */
	private DatagramSocket mGoProSocket;
	/*
	 * Threads
	 * */
	private Receiver mReceiver;
	private Thread mReceiverThread;

	private Renderer mRenderer;
	private Thread mRendererThread;

	private Streamer mStreamer;
	private Thread mStreamerThread;

	/**
	 * Serialises start(), preview() and stop() so that a stop cannot interleave with thread and
	 * queue setup.
	 */
	private Object mStartStopLock = new Object();

	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;

	/**
	 * Built lazily by setRenderer() once extra data exists, and stopped and released by the
	 * Renderer thread when it exits.
	 */
	private BaseMediaCodec mVideoDecoder;
	private MediaCodecFormat mMediaCodecFormat;

	/*
	 * Timer task for periodic queue and data rate callbacks
	 * */
	private Timer mCallbackTask;

	/*
	 * Data queues
	 * */
	private BlockingQueue<EncodedData> mEncodedVideoQueue, mEncodedRendererVideoQueue, mEncodedAudioQueue;

	/*
	 * Exceptions for different classes
	 * */
	private static class SendException extends Exception {
		/**
		 * Thrown by the Streamer when opening the outgoing link or sending a packet fails, so its
		 * catch can report a stop code separate from other errors.
		 */
		SendException(String msg) {
			super(msg);
		}
	}

	/**
	 * Thrown by the Receiver when opening the receive link, reading extra data or reading a packet
	 * fails.
	 */
	private static class ReadException extends Exception {
		ReadException(String msg) {
			super(msg);
		}
	}

	/**
	 * Receives state changes, default-network switches, statistics callbacks and stop requests.
	 */
	private RepeaterImpl mRepeaterImpl;
	/**
	 * Published by the Receiver after getExtraData succeeds. The Streamer polls until it and its
	 * videoData are non-null, and setRenderer() reads its size and config bytes.
	 */
	private ExtraData mExtraData;

	/**
	 * Keeps the RepeaterImpl that every later callback goes through.
	 */
	MainWorker(Context context, RepeaterImpl repeaterImpl, RepeaterManager repeaterManager) {
		mRepeaterImpl = repeaterImpl;


	}

	/**Start camera stream repeating
	 * */
	int start(Parameters param, SurfaceView surfaceView) {

		/*
		 * synchronize to avoid parallel start/stop
		 * */
		synchronized (mStartStopLock) {

			// Replaces the Parameters made in preview(); the Streamer reads the streaming link and
			// current IP from this object.
			mParameters = param;

			// If preview() has not set isWorking, the Streamer's loop ends at once.
			startStreamer();

			return 0;
		}
	}

	/**
	 * Swaps the output surface while the stream keeps running.
	 */
	void update(SurfaceView surfaceView) {

		// Runs before the surface fields change, so the old Renderer is stopped while isSurfaceSet
		// still describes it.
		stopRenderer(100);

		mSurfaceView = surfaceView;
		if (mSurfaceView != null) {
			isSurfaceSet = true;
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurface = mSurfaceHolder.getSurface();
		} else {
			isSurfaceSet = false;
		}

		// Builds a decoder only when extra data exists and mVideoDecoder is null. That depends on
		// the old Renderer having released the decoder in its finally block within the join
		// timeouts.
		try {
			setRenderer();
		} catch (IOException e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
		}

		// Starts nothing when the new view is null.
		startRenderer();
	}

	/**Start preview
	 * */
	int preview(SurfaceView surfaceView) {

		/*
		 * synchronize to avoid parallel start/stop
		 * */
		synchronized (mStartStopLock) {

			//set working true, so threads and runnables have free execution
			isWorking = true;
			// A fresh object for each preview; start() may replace it later.
			mParameters = new Parameters();
			// The keep-alive socket and the camera requests use this network. The receiver moves
			// to mCellNetwork once the camera link is open.
			mRepeaterImpl.setDefaultNetwork(mRepeaterImpl.mWifiNetwork);

			try {
				// On failure this returns 7 and no threads or queues are created.
				mGoProSocket = new DatagramSocket();
				// A timeout of 4000 ms bounds blocking operations on this socket.
				mGoProSocket.setSoTimeout(4000);
			} catch (SocketException e) {
				e.printStackTrace();
				return 7;
			}

			//get data queues ready
			mEncodedVideoQueue = new LinkedBlockingQueue<>();
			// The renderer has a separate queue because the Streamer and the decoder each take
			// packets at their own pace.
			mEncodedRendererVideoQueue = new LinkedBlockingQueue<>();
			mEncodedAudioQueue = new LinkedBlockingQueue<>();

			// set surface data
			mSurfaceView = surfaceView;
			// Without a view, isSurfaceSet stays false and no Renderer runs.
			if (mSurfaceView != null) {
				isSurfaceSet = true;
				mSurfaceHolder = mSurfaceView.getHolder();
				mSurface = mSurfaceHolder.getSurface();
			} else {
				isSurfaceSet = false;
			}

			// The Renderer started next idles until the Receiver fills its queue.
			startReceiver(); // run receiver, what reads data from GoPro
			startRenderer(); // start render

			//TimerTask for update onQueueChanged and onDataChanged callbacks
			Logger.d("MainWorker: callbackTask.schedule");
			// The first run comes after 1000 ms and later runs every 1000 ms, so each delta the
			// task reports covers about one second.
			mCallbackTask = new Timer();
			mCallbackTask.schedule(new CallbackTask(), 1000, 1000);

			return 0;
		}
	}

	int stop() {

		/*
		 * synchronize to avoid parallel start/stop
		 * */
		synchronized (mStartStopLock) {
			/*
			 * cancel working flag (any time it's used)
			 * and stop CallbackTask
			 * */
			Logger.d("MainWorker: stop()");

			// Cleared before the joins so that each loop can see it and leave while the joins
			// wait.
			isWorking = false;
			// Cancelled first so that the statistics callbacks stop before the queues are nulled.
			cancelCallbackTask();

			/*
			 * stop all the threads, waiting for them to finish
			 * */
			stopReceiver(100);
			// Each stop joins for up to the timeout and then for half of it (100 ms, then 50 ms).
			// A thread still running after that is no longer referenced.
			stopRenderer(100);
			stopStreamer(100);

			// Closed after stopReceiver() has cancelled the keep-alive timer that sends on this
			// socket.
			if (mGoProSocket != null) {
				mGoProSocket.close();
				mGoProSocket = null;
			}

			/*
			 * release data queues
			 * */
			if (mEncodedVideoQueue != null) {
				// Cleared and nulled so that a later preview() starts with new, empty queues.
				mEncodedVideoQueue.clear();
				mEncodedVideoQueue = null;
			}

			if (mEncodedRendererVideoQueue != null) {
				mEncodedRendererVideoQueue.clear();
				mEncodedRendererVideoQueue = null;
			}

			if (mEncodedAudioQueue != null) {
				mEncodedAudioQueue.clear();
				mEncodedAudioQueue = null;
			}

			mExtraData = null;
			mParameters = null;
			mSurfaceView = null;
			mSurfaceHolder = null;
			mSurface = null;
			isSurfaceSet = false;
			// Reports the stopped state once everything above is released.
			mRepeaterImpl.setState(1);
		}

		Logger.d("MainWorker: stop() stopped");
		return 0;
	}

	/**
	 * Start Renderer decode video from GoPro
	 */
	private int startRenderer() {
		// Without a surface no Renderer is created, and stopRenderer() skips its work.
		if (isSurfaceSet) {
			Logger.d("MainWorker: Renderer init");
			mRenderer = new Renderer();
			mRendererThread = new Thread(mRenderer);
			Logger.d("MainWorker: Renderer start");
			mRendererThread.start();
		}
		return 0;
	}

	/**
	 * Start Receiver, reads data from GoPro
	 */
	private int startReceiver() {
		// Each call makes a new Receiver, so the pts bookkeeping and the keep-alive timer start
		// fresh.
		Logger.d("MainWorker: Receiver init");
		mReceiver = new Receiver();
		mReceiverThread = new Thread(mReceiver);
		Logger.d("MainWorker: Receiver start");
		mReceiverThread.start();
		return 0;
	}

	/**
	 * Called from start() after preview() has created the queues the Streamer reads.
	 */
	private int startStreamer() {
		Logger.d("MainWorker: Streamer init");
		mStreamer = new Streamer();
		mStreamerThread = new Thread(mStreamer);
		Logger.d("MainWorker: Streamer start");
		mStreamerThread.start();
		return 0;
	}

	/**
	 * Stop Renderer decode video from GoPro
	 */
	public int stopRenderer(int timeout) {
		// Public, and also used by update() to tear down the current Renderer before a surface
		// swap.
		if (isSurfaceSet) {
			Logger.d("MainWorker: Renderer stop");
			// Cleared first, so the Renderer leaves its decode loop even when the decoder swallows
			// the interrupt below.
			mRenderer = null;
			/*
			 * Stop Video
			 * */
			if (mVideoDecoder != null) {
				// The Renderer is interrupted below to leave its decode loop, and it releases the
				// decoder itself.
				mVideoDecoder.setStopStreamingState();
			}

			/*
			 * Stop Renderer thread
			 * */
			if (mRendererThread != null && mRendererThread.isAlive()) {
				// The interrupt wakes the Renderer from take() or sleep(), which then ends in
				// InterruptedException and releases the decoder.
				mRendererThread.interrupt();
				try {
					mRendererThread.join(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mRendererThread != null) {
					try {
						// A second, shorter join (timeout >> 1, so 100 gives 50 ms) gives the
						// decoder release more time.
						mRendererThread.join(timeout >> 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Dropped even if the thread is still alive, so a later startRenderer() creates a new
			// one.
			mRendererThread = null;
			Logger.d("MainWorker: Renderer stopped");
		}

		return 0;
	}

	/**
	 * stop receiver, what reads data from GoPro
	 */
	private int stopReceiver(int timeout) {
		Logger.d("MainWorker: Receiver stop");
		/*
		 * stop goProRefresherTask
		 * */
		if (mReceiver != null) {
			// Called from the stopping thread; the Receiver also cancels the timer in its own
			// finally block.
			mReceiver.cancelGoProRefresherTask();
		}

		/*
		 * stop Receiver thread
		 * */
		if (mReceiverThread != null && mReceiverThread.isAlive()) {
			// The Receiver is not interrupted here. It leaves when it sees isWorking false after
			// its current step returns.
			try {
				mReceiverThread.join(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				mReceiverThread.join(timeout >> 1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isWorking = false;
		mReceiver = null;

		mReceiverThread = null;
		Logger.d("MainWorker: Receiver stopped");
		return 0;
	}

	private int stopStreamer(int timeout) {
		Logger.d("MainWorker: Streamer stop");
		if (mStreamerThread != null && mStreamerThread.isAlive()) {
			try {
				mStreamerThread.join(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				mStreamerThread.join(timeout >> 1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Cleared so that the Receiver stops offering to the streamer queues.
		mStreamer = null;
		mStreamerThread = null;
		Logger.d("MainWorker: Streamer stopped");
		return 0;
	}

	/**
	 * stop CallbackTask
	 */
	private void cancelCallbackTask() {
		// Timer.cancel() lets a run in progress finish but schedules no further runs.
		if (mCallbackTask != null) {
			mCallbackTask.cancel();
			mCallbackTask = null;
		}
	}

	private class Receiver implements Runnable {
		/**
		 * Last rebased pts of each stream.
		 */
		private long prevVideoPts;
		private long prevAudioPts;
		/**
		 * Gap between the last two rebased pts of each stream.
		 */
		private long videoDiff;
		private long audioDiff;
		/**
		 * Offset added to every incoming pts. It changes only when a packet arrives with pts 0.
		 */
		private long videoPts;
		private long audioPts;
		private long temp;
		private Timer goProRefresherTask;

		@Override
		public void run() {
			// Extra data is read once, before any packet.
			boolean isExtraDataRead = false;

			// Counts bits from zero for each run of the Receiver.
			mBitesReceived = 0;

			try {

				// The HTTP requests and the native link open over the Wi-Fi network.
				mRepeaterImpl.setDefaultNetwork(mRepeaterImpl.mWifiNetwork);

				Logger.d("Receiver: goProRefresherTask.schedule");
				goProRefresherTask = new Timer();
				// The keep-alive packet is first sent after 5 s and then every 5 s.
				goProRefresherTask.schedule(new GoProRefresherTask(), 5000, 5000);


				URL url = new URL("http://"+mParameters.getGoProIp()+"/gp/gpControl/camera/PV/2");
				Logger.d("url " + url.toString());
				// getResponseCode() sends the HEAD request. A refused connection or a timeout past
				// 1000 ms reaches the ConnectException or SocketTimeoutException catch. The code
				// itself is only logged.
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("HEAD");
				urlConn.setConnectTimeout(1000);
				Logger.d("connection camera "+urlConn.getResponseCode());


				URL url2 = new URL("http://"+mParameters.getGoProIp()+"/gp/gpControl/execute?p1=gpStream&c1=restart");
				Logger.d("url " + url2.toString());
				HttpURLConnection urlConn2 = (HttpURLConnection) url2.openConnection();
				urlConn2.setRequestMethod("HEAD");
				urlConn2.setConnectTimeout(1000);

				// A response other than OK is logged nowhere and does not stop the Receiver.
				if (urlConn2.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Logger.d("connection has been made");
				}


				Thread.sleep(10);
				int count = 0;
				int ret = 0;
				// Up to five attempts, 1 s apart. After five failures ret stays nonzero and
				// becomes a ReadException.
				while (count < 5 && isWorking) {
					Logger.d("Receiver: openReceiverLink " + mParameters.getGoProStreamingLink());
					// 10000 is passed as the native call's second argument.
					ret = NativeMethods.openReceiverLink(mParameters.getGoProStreamingLink(), 10000);
					if (ret == 0) break;
					count++;
					Thread.sleep(1000);
				}
				if (ret != 0) {
					Logger.d("Receiver: openReceiverLink failed");
					throw new ReadException("openReceiverLink failed");
				} else {
					Logger.d("Receiver: openReceiverLink");
				}

				// From here on, traffic goes over the network set as mCellNetwork.
				mRepeaterImpl.setDefaultNetwork(mRepeaterImpl.mCellNetwork);

				while (isWorking) {

					// continue sends control back to the isWorking check before the first packet
					// read.
					if (!isExtraDataRead) {

						mExtraData = new ExtraData();
						Logger.d("Receiver: getExtraData");
						if (NativeMethods.checkNativeStatus(NativeMethods.getExtraData(mExtraData)) != 0) {
							throw new ReadException("Receiver: extradata failed");
						}

						// Without a surface the decoder is built later, by update().
						if (isSurfaceSet) {
							setRenderer();
						}

						isExtraDataRead = true;
						Logger.d("Receiver: extradata read");
						continue;

					}

					EncodedData data = new EncodedData();

					//read data from GoPro
					if (NativeMethods.checkNativeStatus(NativeMethods.read(data)) != 0) {
						throw new ReadException("Receiver: read failed");
					}

					// Checked after the blocking read, so a packet read after stop() began is
					// dropped.
					if (!isWorking) {
						return;
					}

					// For example, a 1500-byte packet adds 12000 bits.
					mBitesReceived += (data.data.length << 3); //get received bites for speed calculation

					// pocketType 0 is video; any other value is treated as audio.
					if (data.pocketType == 0) {
						// Rebases a reset timeline. With packets at 0, 33 and 66, prevVideoPts is
						// 66 and videoDiff is 33. A later pts of 0 sets videoPts to 99, so that
						// packet becomes 99 and the next one, at 33, becomes 132.
						if (data.pts == 0) {
							Logger.d("PacketReceiver: videoPts == 0");
							videoPts = prevVideoPts + videoDiff;
						}
						temp = prevVideoPts;
						data.pts += videoPts;
						prevVideoPts = data.pts;
						videoDiff = prevVideoPts - temp;

						// The same EncodedData object goes into both queues, so the streamer and
						// the decoder see one shared, already rebased pts.
						// Only queued once start() has created the streamer, since nothing else
						// drains this queue.
						if (mStreamer != null) {
							mEncodedVideoQueue.offer(data); // queue video data
						}

						// The renderer queue is fed only once a decoder exists, so packets read
						// before setRenderer() runs are not buffered for it.
						if (isSurfaceSet && mVideoDecoder != null) {
							mEncodedRendererVideoQueue.offer(data); // queue video data
						}

					} else {
						// Audio follows the same rebasing as video, with its own fields.
						if (data.pts == 0) {
							Logger.d("PacketReceiver: audioPts == 0");
							audioPts = prevAudioPts + audioDiff;
						}
						temp = prevAudioPts;
						data.pts += audioPts;
						prevAudioPts = data.pts;
						audioDiff = prevAudioPts - temp;

						if (mStreamer != null) {
							mEncodedAudioQueue.offer(data); // queue audio data
						}
					}
				}
			} catch (ConnectException e) {
				e.printStackTrace();
				Logger.e("Make sure that the GoPro is " +
						"setup to Wi-Fi mode and you" +
						" connected to GoPro Wi-Fi and GoPro is setup to video mode.");
				mRepeaterImpl.stop(10, 3);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				Logger.e("Make sure that the GoPro is setup to Wi-Fi mode " +
						"and you connected to GoPro Wi-Fi and GoPro is setup to video mode.");
				mRepeaterImpl.stop(10, 3);
			} catch (InterruptedException e) {
				Logger.d("Receiver: interrupted");
			} catch (ReadException e) {
				e.printStackTrace();
				Logger.e("Make sure that the GoPro is setup to Wi-Fi mode and" +
						" you connected to GoPro Wi-Fi and GoPro is setup to video mode.");
				mRepeaterImpl.stop(10, 3);
			}
			catch (Exception e) {
				e.printStackTrace();
				mRepeaterImpl.stop(10, 4);
			}
			finally {
				// Runs on every exit path, so no keep-alive packets outlive the Receiver.
				cancelGoProRefresherTask();
			}
		}

		/**
		 * stop GoPro Refresher Task
		 */
		private void cancelGoProRefresherTask() {
			if (goProRefresherTask != null) {
				goProRefresherTask.cancel();
				goProRefresherTask = null;
			}
		}

		/**
		 * class that is used to send keep-alive UDP packets to GoPro device
		 * and tell it don't turn off Wi-Fi connection
		 */
		private class GoProRefresherTask extends TimerTask {
			@Override
			public void run() {
				// Cancelling does not skip the rest of this run: one more keep-alive packet is
				// sent.
				if (!isWorking) {
					cancelGoProRefresherTask();
				}
				refresh();
			}

			private void refresh() {

				try {
					Logger.d("Keep alive packet sending");
					String sendMessage = "_GPHD_:0:0:2:0.000000\n";
					byte[] sendData = sendMessage.getBytes();
					// getHost() resolves the address from a new Parameters, not from mParameters.
					mGoProSocket.send(new DatagramPacket(sendData, sendData.length, getHost(), 8554));
					Logger.d("Keep alive packet sent");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("Make sure that the GoPro" +
							" is setup to Wi-Fi mode and you connected to GoPro Wi-Fi.");
					mRepeaterImpl.stop(10, 3);
				}
			}
		}

	}

	private class Streamer implements Runnable {
		private EncodedData videoData, audioData;
		/**
		 * Counts 10 ms sleeps; at 100 (about one second) a warning is logged and the count
		 * restarts, so a byte is wide enough.
		 */
		private byte videoPeekCount, audioPeekCount;
		/**
		 * Start at -1 so that a first packet with pts 0 passes the strictly-greater test.
		 */
		private long lastAudioPts = -1, lastVideoPts = -1;

		@Override
		public void run() {

			boolean isExtraDataSent = false;

			mBitesSent = 0;

			try {
				while (isWorking) {
					if (!isExtraDataSent) {

						/*
						 * wait for extra data to be read
						 * */
						while (mExtraData == null || mExtraData.videoData == null) {
							Thread.sleep(100);
							if (!isWorking) {
								return;
							}
						}

						Logger.d("link " + mParameters.getStreamingLink());

						/*
						 * open rtmp server connection
						 * */
						if (NativeMethods.openStreamerLink(mParameters.getStreamingLink(),
								mParameters.getCurrentIp(), 10000, mExtraData) != 0) {
							throw new SendException("Streamer: openStreamer failed");
						} else {
							Logger.d("Streamer: openStreamer success");
						}

						if (!isWorking) {
							Logger.d("Streamer: !isWorking");
							return;
						}

						/*
						 * send extra data
						 * */
						if (NativeMethods.checkNativeStatus(NativeMethods.sendExtraData(mExtraData)) != 0) {
							throw new Exception("Streamer: send extradata failed");
						}
						isExtraDataSent = true;
						Logger.d("Streamer: extradata sent");
						continue;
					}

					/*
					 * read audio and video data
					 * then compare by pts and choose which one to be sent first
					 * */
					peekAudio();
					peekVideo();

					// After a stop each peek may return with null data, so the comparison below
					// must not run.
					if (!isWorking) {
						Logger.d("Streamer: !isWorking");
						return;
					}

					// The lower pts goes first and ties go to audio. With audio at 40 and video at
					// 33, video is sent; if video then shows 66, audio 40 goes next.
					if (audioData.pts <= videoData.pts) {
						// A packet whose pts is not above the last one sent on its stream is
						// skipped but still removed, so the loop cannot stick on it.
						if (lastAudioPts < audioData.pts) {
							nativeSendData(audioData);
							lastAudioPts = audioData.pts;
						} else {
							Logger.d("MainWorker: lastAudioPts >= audioData.pts");
							Logger.d("MainWorker: lastAudioPts = " + lastAudioPts);
							Logger.d("MainWorker: audioData.pts = " + audioData.pts);
						}

						// Removes the peeked head, so the next peek sees the following packet.
						mEncodedAudioQueue.remove(audioData);
						audioData = null;
					} else {
						if (lastVideoPts < videoData.pts) {
							nativeSendData(videoData);
							lastVideoPts = videoData.pts;
						} else {
							Logger.d("MainWorker: lastVideoPts >= videoData.pts");
							Logger.d("MainWorker: lastVideoPts = " + lastVideoPts);
							Logger.d("MainWorker: videoData.pts = " + videoData.pts);
						}

						mEncodedVideoQueue.remove(videoData);
						videoData = null;
					}
				}
			} catch (InterruptedException e) {
				Logger.d("Streamer: interrupted");
			} catch (SendException e) {
				e.printStackTrace();
				// Stop is requested only when the failure was not caused by a stop already under
				// way.
				if (isWorking) {
					mRepeaterImpl.stop(10, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (isWorking) {
					mRepeaterImpl.stop(10, 4);
				}
			}


		}

		/**
		 * Bits are counted only after the native send reports success.
		 */
		private void nativeSendData(final EncodedData data) throws SendException {
			if (NativeMethods.checkNativeStatus(NativeMethods.send(
					data.data,
					data.data.length,
					data.pts,
					data.encoderFlag,
					data.pocketType)) != 0) {
				throw new SendException("Streamer: send failed");
			} else {
				mBitesSent += (data.data.length << 3); //get sent bites for speed calculation
			}
		}

		private synchronized void peekAudio() throws InterruptedException {
			audioPeekCount = 0;
			// Retries every 10 ms until a packet appears or isWorking turns false.
			while ((audioData = mEncodedAudioQueue.peek()) == null && isWorking) {
				Thread.sleep(10);
				audioPeekCount++;
				if (audioPeekCount == 100) {
					audioPeekCount = 0;
					Logger.e("Streamer: no audioData for 1 second");
				}
			}
		}

		private synchronized void peekVideo() throws InterruptedException {
			videoPeekCount = 0;
			while ((videoData = mEncodedVideoQueue.peek()) == null && isWorking) {
				Thread.sleep(10);
				videoPeekCount++;
				if (videoPeekCount == 100) {
					videoPeekCount = 0;
					Logger.e("Streamer: no videoData for 1 second");
				}
			}
		}
	}

	/**
	 * Thread that decodes and renders GoPro cam
	 * data on surface view
	 */
	private class Renderer implements Runnable {
		/**
		 * Runs until stop, until the decoder is gone, or until stopRenderer() replaces it.
		 */
		@Override
		public void run() {
			try {
				// The queue is null after stop(), in which case the decoder is released and the
				// thread ends.
				if (mEncodedRendererVideoQueue == null)
					return;
				// Waits in 30 ms steps while the queue is empty and the relay is working.
				while (!(!mEncodedRendererVideoQueue.isEmpty() || !isWorking)) {

					/*
					 * wait for streaming to be started
					 */
					Thread.sleep(30);

					// Re-read each pass because stop() may null the queue meanwhile.
					if (mEncodedRendererVideoQueue == null) {
						return;
					}
				}

				Logger.w(isWorking + " " + mVideoDecoder + " " + mEncodedRendererVideoQueue.size());

				// stopRenderer() nulls mRenderer, so the check against this ends the loop even if
				// the interrupt is absorbed inside decode(); take() blocks until a packet or an
				// interrupt.
				while (isWorking && mVideoDecoder != null && mRenderer == this) {
					mVideoDecoder.decode(mEncodedRendererVideoQueue.take());
				}

			} catch (InterruptedException e) {
				Logger.d("Renderer: interrupted");
			} finally {
				// Runs on every exit, so the thread that used the decoder is the one that frees
				// it.
				releaseDecoder();
			}
		}

		/**
		 * release video decoder
		 */
		private void releaseDecoder() {
			if (mVideoDecoder != null) {
				try {
					Logger.d("mVideoDecoder.stop");
					// stop() and release() are tried separately, so a failing stop still lets
					// release run.
					mVideoDecoder.stop();
					Logger.d("mVideoDecoder.stopped");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Logger.d("mVideoDecoder.release");
					mVideoDecoder.release();
					Logger.d("mVideoDecoder.released");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Nulled even when release throws, so setRenderer() can build a new decoder.
			mVideoDecoder = null;
		}
	}

	private class CallbackTask extends TimerTask {
		/**
		 * Totals seen on the previous tick, used for per-second deltas.
		 */
		private long prevBitesReceived, prevBitesSent;

		@Override
		public void run() {
			// A tick after stop cancels its own timer.
			if (!isWorking) {
				cancelCallbackTask();
			} else {
				if (mEncodedAudioQueue != null && mEncodedVideoQueue != null) {
					// Reports the streamer's backlog; the renderer queue is not counted.
					mRepeaterImpl.onQueueChanged(mEncodedAudioQueue.size() + mEncodedVideoQueue.size());
				}
				// For example, totals of 96000 and then 144000 bits report 48000 for that second.
				mRepeaterImpl.onDataReceiveChanged((int) (mBitesReceived - prevBitesReceived));
				prevBitesReceived = mBitesReceived;

				mRepeaterImpl.onDataSentChanged((int) (mBitesSent - prevBitesSent));
				prevBitesSent = mBitesSent;
			}
		}
	}

	/**
	 * init decoder
	 * set video size on surface view
	 *
	 * @throws IOException
	 */
	private void setRenderer() throws IOException {
		/*
		 * if extra data is available and no decoder exists yet,
		 * initialize decoder
		 * and send first frame to decoder
		 * */
		if (mExtraData != null &&
				mVideoDecoder == null) {
			// The decoder renders onto the Surface taken from the current holder.
			mMediaCodecFormat = new MediaCodecFormat(mSurface);
			Log.e("MainWorker", mExtraData.width + " x " + mExtraData.height);

			mMediaCodecFormat.frameWidth = mExtraData.width;
			mMediaCodecFormat.frameHeight = mExtraData.height;
			// The config bytes go into the format and are also sent below as the first input.
			mMediaCodecFormat.byteBuffer = ByteBuffer.wrap(mExtraData.videoData);
			// Resizes the view before the decoder starts producing frames.
			setSurfaceSize(mExtraData.width, mExtraData.height); //call SurfaceView resize
			mVideoDecoder = new VideoCodecImpl(mMediaCodecFormat, Build.VERSION.SDK_INT);
			mVideoDecoder.configure();
			mVideoDecoder.start();
			EncodedData edata = new EncodedData();
			edata.pocketType = 0;
			edata.pts = 0;
			edata.data = mExtraData.videoData;
			// Sent as a codec-config buffer with pts 0, ahead of any frame from the queue.
			edata.encoderFlag = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
			mVideoDecoder.decode(edata);
			// Reports the decoder-ready state after the first input is queued.
			mRepeaterImpl.setState(32);
		}
	}

	/**
	 * Returns the first 4-byte (IPv4) address for the host, or null if resolution fails or finds
	 * none.
	 */
	private InetAddress getHost() {
		String host = new Parameters().getGoProIp();
		try {
			for (InetAddress a : InetAddress.getAllByName(host)) {
				if (a.getAddress().length == 4) {
					return a;
				}
			}
		} catch (UnknownHostException e) {
			Logger.e("host not found " + host);
		}
		Logger.e("ipv4 address not found for " + host);
		return null;
	}

	/**
	 * resize camera preview surface view (keeping aspect ratio)
	 */
	final private void setSurfaceSize(final int mVideoWidth, final int mVideoHeight) {
		// The product test skips a zero or missing frame size; the null check skips calls with no
		// holder.
		if (mVideoWidth * mVideoHeight > 1 && mSurfaceHolder != null) {
			if (mSurfaceView != null) {
				int w = mSurfaceView.getWidth();
				mSurfaceView.getHeight();
				// Keeps the video aspect ratio at the view's current width. For 1920 x 1080 in a
				// view 1080 wide, the ratio is about 1.778 and the height becomes 607.
				final float videoAR = (float) mVideoWidth / mVideoHeight;

				int fw = w;
				int fh = (int) (w / videoAR);

				final int finalw = fw;
				final int finalh = fh;

				// Posted to the main looper because view layout may only change on the UI thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The buffer is fixed to the video size, while the layout gets the view
						// width and the computed height.
						mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
						ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
						lp.width = finalw;
						lp.height = finalh;
						mSurfaceView.setLayoutParams(lp);
						mSurfaceView.invalidate();
					}
				});
			}
		}
	}
}
