/*
 * Plays sound requests for the Flash player on Android, choosing a route per file by size: files
 * under 50 KB, and asset URLs whose size lookup yields 0, go to one shared SoundPool, and larger
 * ones get a MediaPlayer per play. Both routes keep their state keyed by the request's path
 * string. A SoundPool entry holds one loaded sample and the list of stream channels playing it; a
 * MediaPlayer entry holds a list of players. Volume changes act on the newest instance of a path,
 * and stops remove the oldest. PauseAll, ResumeAll and StopAll walk both maps, while releasePlayer
 * frees everything and nulls the maps, so it has to be the last call.
 */
package com.mellario.flashplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FlashplayerAudio {
	private static final String TAG = "FlashplayerAudio";
	/**
	 * Maps a path to every live player started for it. A list is removed once it empties, so a
	 * present key means at least one player exists, which UniquePlaying relies on.
	 */
	private HashMap<String, List<MediaPlayerAudio>> MediaPlayerMap = new HashMap<String, List<MediaPlayerAudio>>();
	/**
	 * Created on the first SoundPool request, with room for 10 simultaneous streams shared by all
	 * sounds.
	 */
	private SoundPool mSoundPool = null;
	private HashMap<String, SoundPoolStream> SoundPoolStreamMap = new HashMap<String, SoundPoolStream>(); // SoundPool 支持重叠播放(同一个Mediaplayer重叠播放也是可以的,但是不能超过最大Stream限制,MAX_StreamNum = 10)
	private Activity conAct;

	private static final int MAX_StreamNum = 10;
	/**
	 * 51,200 bytes: a 40,000-byte file goes to SoundPool and a 60,000-byte one to MediaPlayer.
	 */
	private static final int MAX_AUDIO_FILELEN = 50 * 1024;

	public FlashplayerAudio(Activity act) {
		MediaPlayerMap.clear();
		SoundPoolStreamMap.clear();

		conAct = act;		
	}

	/**
	 * Returns the byte length used for routing. For assets, only a URL beginning with SDCARD_DIR
	 * is measured, after that prefix is stripped ("/sdcard/a.ogg" becomes "a.ogg"). Any other
	 * asset URL, or a failure to open the asset, yields 0 and so routes to SoundPool. For sdcard
	 * files, File.length gives 0 when the file is missing.
	 */
	protected long getSoundSize(Context context, String url, int srcDomain) {
		long soundSize = 0;
		String sdcard = FlashplayerConst.SDCARD_DIR;
		String fileUrl = url;
		if (FlashplayerConst.NATIVE_RESOURCE_FROM_ASSET == srcDomain) { // from assets
			if (url.startsWith(sdcard)) {
				fileUrl = url.substring(sdcard.length());

				try {
					AssetFileDescriptor afd = context.getAssets().openFd(
							fileUrl);
					soundSize = afd.getLength();
					afd.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		} else { // from sdcard
			File audioFile = new File(fileUrl);
			soundSize = audioFile.length();	
		}

		return soundSize;
	}

	public void startSoundPlayer(AudioInfo info) {
		// Sounds under MAX_AUDIO_FILELEN go to SoundPool. Start and stop apply this same test;
		// volume looks the path up in the map it was put in, since an asset has no length on disk.
		if (getSoundSize(conAct, info.AudioURL, info.srcDomin) < MAX_AUDIO_FILELEN) {
			PlayAudioWithSoundPool(info); // Sound Pool支持短声音的重叠播放
		} else {
			PlayAudioWithMediaPlayer(info);
		}
	}

	/**
	 * Only the most recently started instance of the path is changed. For SoundPool, the channel's
	 * stored volume is also what onLoadComplete plays with, so a call made while the sample is
	 * still loading still applies once playback starts. A path found in neither map is ignored.
	 */
	public void SetSoundPlayerVolume(String strPath, float volume) {

		if (!MediaPlayerMap.containsKey(strPath)) {
			Log.e(TAG, "####setVolume soundpool volume: " + volume + " "
					+ strPath);
			if (SoundPoolStreamMap.containsKey(strPath)) {
				SoundPoolStream StreamInfo = SoundPoolStreamMap.get(strPath);
				int index = StreamInfo.StreamChannelList.size() - 1;
				if (index >= 0) {
					StreamChannel channel = StreamInfo.StreamChannelList
							.get(index);
					
					channel.volume = volume;
					mSoundPool.setVolume(channel.iStreamId, volume, volume);
				}
			}
		} else {
			List<MediaPlayerAudio> MediaList = MediaPlayerMap.get(strPath);
			if (MediaList != null) {
				MediaPlayerAudio mediaAudio = MediaList.get(MediaList.size() - 1);
				mediaAudio.volume = volume;
				mediaAudio.mMediaplayer.setVolume(volume, volume);
			}
		}
	}

	/**
	 * Returns SoundPool's sound id, or 0 if the asset cannot be opened. Unlike getSoundSize, an
	 * asset URL without the SDCARD_DIR prefix is used unchanged as the asset name. Loading is
	 * asynchronous, so the id can only be played after onLoadComplete reports it.
	 */
	protected int FlashSoundPoolLoad(Context context, SoundPool soundpool,
			String url, int srcDomain) {
		int soundId = 0;
		String sdcard = FlashplayerConst.SDCARD_DIR;
		String fileUrl = url;
		if (FlashplayerConst.NATIVE_RESOURCE_FROM_ASSET == srcDomain) { // from assets
			if (url.startsWith(sdcard)) {
				fileUrl = url.substring(sdcard.length());
			}

			try {
				AssetFileDescriptor fd = context.getAssets().openFd(fileUrl);
				soundId = soundpool.load(fd, 1);
				fd.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		} else {
			soundId = soundpool.load(fileUrl, 1);
		}
		
		return soundId;
	}

	/**
	 * The first request for a path loads the sample and queues one channel, whose playback starts
	 * in onLoadComplete. Requests that arrive while the sample is still loading are ignored. Once
	 * it is loaded, each request starts another overlapping stream. Example: loopCount 3 becomes 2
	 * repeats, which is three plays; -1 and 0 pass through unchanged.
	 */
	protected void PlayAudioWithSoundPool(AudioInfo info) {
		String strPath = info.AudioURL;
		int loop = info.loopCount;
		float volume = info.volume;

		if (0 < loop) {
			loop -= 1; // SoundPool 无限循环播放参数为-1, 其它都是循环次数.
		}

		if (mSoundPool == null) {
			mSoundPool = new SoundPool(MAX_StreamNum, AudioManager.STREAM_MUSIC, 100);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					// Status 0 means the load succeeded; the matching entry is found by scanning
					// for its sound id and is marked loaded.
					if (status == 0) {
						String AudioFileName;
						SoundPoolStream StreamInfo = null;
						for (Iterator<String> iter = SoundPoolStreamMap
								.keySet().iterator(); iter.hasNext();) {
							AudioFileName = iter.next();
							StreamInfo = SoundPoolStreamMap.get(AudioFileName);
							if (StreamInfo.iSoundId == sampleId) {
								StreamInfo.iIsLoaded = 1;
								break;
							}
						}

						// Plays the newest queued channel with its stored loop and volume. If
						// ToStop is 1, the stream is stopped at once, its channel is dropped and
						// the flag is cleared.
						if (StreamInfo.StreamChannelList.size() > 0) {
							StreamChannel channel = StreamInfo.StreamChannelList
									.get(StreamInfo.StreamChannelList.size() - 1);
							channel.iStreamId = mSoundPool.play(
									StreamInfo.iSoundId, channel.volume,
									channel.volume, 1, channel.loop, 1f);
							if (1 == StreamInfo.ToStop) {
								StreamInfo.ToStop = 0;
								mSoundPool.stop(channel.iStreamId);
								channel.iStreamId = 0;
								StreamInfo.StreamChannelList.remove(channel);
							}
						}

					} else {
						Log.e(TAG,
								"######## onLoadComplete load operation failure, soundid : "
										+ sampleId);
					}
				}
			});
		}

		// For a new path, the channel is registered with no stream id yet; it receives one when
		// the load completes.
		if (!SoundPoolStreamMap.containsKey(strPath)) {
			int iSoundId = FlashSoundPoolLoad(conAct, mSoundPool, strPath, info.srcDomin);
			
			SoundPoolStream StreamInfo = new SoundPoolStream(strPath, iSoundId);
			StreamChannel channel = new StreamChannel();
			channel.loop = loop;
			channel.volume = volume;
			StreamInfo.StreamChannelList.add(channel);

			SoundPoolStreamMap.put(strPath, StreamInfo);
			Log.e(TAG, "####soundPool AudoFile Loading: " + strPath
					+ " iSoundId : " + iSoundId);
		} else {
			SoundPoolStream StreamInfo = SoundPoolStreamMap.get(strPath);
			
			// While iIsLoaded is still 0, a request adds no channel and plays nothing.
			if (1 == StreamInfo.iIsLoaded) {
				StreamChannel channel = new StreamChannel();
				channel.loop = loop;
				channel.iStreamId = mSoundPool.play(StreamInfo.iSoundId,
						volume, volume, 1, loop, 1f);

				StreamInfo.StreamChannelList.add(channel);

				// Each path is capped at MAX_StreamNum channels, so an 11th play stops and drops
				// the channel at index 0, the oldest.
				if (StreamInfo.StreamChannelList.size() > MAX_StreamNum) {
					// too many channels: stop and drop the oldest one
					StreamChannel channel1 = StreamInfo.StreamChannelList
							.get(0);
					mSoundPool.stop(channel1.iStreamId);
					StreamInfo.StreamChannelList.remove(0);
				}
			}
		}
	}

	/**
	 * Represents one loaded sample per path: its sound id, whether loading has finished, a
	 * pending-stop flag checked on load, and the channels playing it in start order.
	 */
	protected class SoundPoolStream {
		SoundPoolStream(String file, int soundId) {
			mAudioFile = file;
			iSoundId = soundId;
			iIsLoaded = 0;
			ToStop = 0;
			StreamChannelList.clear();
		}

		/**
		 * Hashes by file only. Because equals also requires the same sound id, equal objects
		 * always hash alike.
		 */
		@Override
		public int hashCode() {
			return mAudioFile.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			SoundPoolStream stream = (SoundPoolStream) o;

			return (mAudioFile.equals(stream.mAudioFile))
					&& ((stream.iSoundId == iSoundId));
		}

		public String mAudioFile;
		public int iSoundId;
		public int iIsLoaded;
		public int ToStop;

		protected List<StreamChannel> StreamChannelList = new ArrayList<StreamChannel>();
	}

	/**
	 * Represents one playing or queued stream. iStreamId stays 0 until playback starts, and volume
	 * is kept for that deferred start.
	 */
	protected class StreamChannel {
		protected int iStreamId;
		protected int loop;
		protected float volume;
	}

	/**
	 * Returns a prepared MediaPlayer or null. Assets live inside the APK, so the player is given
	 * the descriptor's start offset and length rather than a path. On an IOException the partly
	 * built player is released. Sdcard paths go through MediaPlayer.create, which returns null
	 * when it cannot prepare the file.
	 */
	protected MediaPlayer CreateFlashMediaPlayer(Context context, String url,
			int srcDomain) {
		MediaPlayer mediaplayer = null;
		String sdcard = FlashplayerConst.SDCARD_DIR;
		String fileUrl = url;
		if (FlashplayerConst.NATIVE_RESOURCE_FROM_ASSET == srcDomain) { // 如果声音文件从assets package中取文件资源
			if (url.startsWith(sdcard)) {
				fileUrl = url.substring(sdcard.length());
			}

			AssetFileDescriptor afd = null;
			try {
				afd = context.getAssets().openFd(fileUrl);
				mediaplayer = new MediaPlayer();
				mediaplayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				mediaplayer.prepare();
				afd.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
				if (mediaplayer != null) {
					mediaplayer.release();
					mediaplayer = null;
					try {
						afd.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			Log.i("trace", "from sdcard");
			mediaplayer = MediaPlayer.create(conAct, Uri.parse(fileUrl));
		}

		return mediaplayer;
	}

	/**
	 * Creates a new MediaPlayer for every request, unless UniquePlaying is set and the path
	 * already has a player. startTime is truncated to whole milliseconds for seekTo, so 1500.7
	 * becomes 1500.
	 */
	protected void PlayAudioWithMediaPlayer(AudioInfo info) {
		String strPath = info.AudioURL;
		int loop = info.loopCount;
		float volume = info.volume;
		int StartTimePos = (int) info.startTime;

		if (info.UniquePlaying && MediaPlayerMap.get(strPath) != null) {
			return;
		}

		{
			MediaPlayer mediaPlayer = null;
			try {
				mediaPlayer = CreateFlashMediaPlayer(conAct, strPath, info.srcDomin);
				if (mediaPlayer == null) {
					return; // nothing to register when the file cannot be played
				}

				MediaPlayerAudio mediaAudio = new MediaPlayerAudio(mediaPlayer, loop, volume, StartTimePos);

				List<MediaPlayerAudio> mediaSet = MediaPlayerMap
						.get(strPath);
				if (mediaSet != null) {
					mediaSet.add(mediaAudio);
				} else {
					mediaSet = new ArrayList<MediaPlayerAudio>();
					mediaSet.add(mediaAudio);
					MediaPlayerMap.put(strPath, mediaSet);
				}

				if (loop == -1) { // MediaPlayer loop times == -1 is infinity
									// loop. loop = 1 is play once
					mediaPlayer.setLooping(true);
				} else {
					mediaPlayer.setLooping(false);
				}

				// With looping on, completion is not reported. Otherwise loopCount counts total
				// plays. With 2, the first completion leaves 1 and replays from startTime, and the
				// second leaves 0 and releases the player; 0 or 1 play once.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								String AudioFileName;
								Iterator<String> iter = MediaPlayerMap.keySet()
										.iterator();
								// A probe entry is enough to find the finished player because
								// equals compares only the wrapped MediaPlayer.
								MediaPlayerAudio finishMp = new MediaPlayerAudio(
										mp, 0, 1.0f, 0);
								while (iter.hasNext()) {
									AudioFileName = iter.next();
									List<MediaPlayerAudio> mediaSet = MediaPlayerMap
											.get(AudioFileName);
									int index = mediaSet.indexOf(finishMp);
									if (index < 0) {
										continue;
									}

									MediaPlayerAudio mediaAudio = mediaSet
											.get(index);
									mediaAudio.loopCount--;
									if (mediaAudio.loopCount > 0) {
										mp.setVolume(mediaAudio.volume,
												mediaAudio.volume);
										mp.seekTo(mediaAudio.startTime);
										mp.start();
									} else {
										mediaSet.remove(mediaAudio);
										mp.release();
										// Dropping an emptied list keeps the rule that a present
										// key has at least one live player.
										if (mediaSet.isEmpty()) {
											MediaPlayerMap
													.remove(AudioFileName);
										}
									}

									break;
								}
							}
						});

				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.seekTo(StartTimePos);
				mediaPlayer.start(); // no need to call prepare(); create()
										// does that for you
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Stops one instance per call, the oldest. The size test is repeated, so srcDomain must match
	 * the one used to start the sound, or the wrong map is searched. Exceptions on the MediaPlayer
	 * route are logged, not thrown.
	 */
	public void stopSoundPlayer(String strPath, int srcDomain) {
		if (getSoundSize(conAct, strPath, srcDomain) < MAX_AUDIO_FILELEN) {
			if (SoundPoolStreamMap.containsKey(strPath)) {
				SoundPoolStream StreamInfo = SoundPoolStreamMap.get(strPath);
				if (StreamInfo.StreamChannelList.size() > 0) {
					StreamChannel channel = StreamInfo.StreamChannelList.get(0);
					mSoundPool.stop(channel.iStreamId);
					StreamInfo.StreamChannelList.remove(0);
				}
			}
		} else {
			try {
				List<MediaPlayerAudio> MediaList = MediaPlayerMap.get(strPath);
				if (MediaList != null) {
					MediaPlayerAudio mediaAudio = MediaList.get(0);
					mediaAudio.mMediaplayer.stop();
					mediaAudio.mMediaplayer.release();
					MediaList.remove(mediaAudio);
					if (MediaList.isEmpty()) {
						MediaPlayerMap.remove(strPath);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * autoPause pauses every active SoundPool stream. Each MediaPlayer is paused but stays
	 * registered, so ResumeAll can start it again.
	 */
	public void PauseAll() {
		if (mSoundPool != null) {
			Log.e(TAG, "###Pause All mSoundPool "
					+ SoundPoolStreamMap.size() + "streams");
			mSoundPool.autoPause();
		}

		if (this.MediaPlayerMap.size() > 0) {
			Iterator<String> iter = MediaPlayerMap.keySet().iterator();
			while (iter.hasNext()) {
				String strPath = iter.next();
				List<MediaPlayerAudio> MediaList = MediaPlayerMap.get(strPath);
				for (int i = 0; i < MediaList.size(); i++) {
					MediaList.get(i).mMediaplayer.pause();
				}
			}
		}
	}

	/**
	 * autoResume restarts the streams that autoPause paused, and every registered MediaPlayer is
	 * started again.
	 */
	public void ResumeAll() {
		if (mSoundPool != null) {
			mSoundPool.autoResume();
		}

		if (MediaPlayerMap.size() > 0) {
			Log.e(TAG, "###Resume All " + MediaPlayerMap.size() + " MediaPlayers");	
			Iterator<String> iter = MediaPlayerMap.keySet().iterator();
			while (iter.hasNext()) {
				String strPath = iter.next();
				List<MediaPlayerAudio> MediaList = MediaPlayerMap.get(strPath);
				for (int i = 0; i < MediaList.size(); i++) {
					MediaList.get(i).mMediaplayer.start();
				}
			}
		}
	}

	/**
	 * Stops every SoundPool stream but keeps the loaded samples and their entries, so replays skip
	 * loading. MediaPlayers are stopped, released and unregistered.
	 */
	public void StopAll() {
		if (mSoundPool != null) {
			for (Iterator<String> iter = SoundPoolStreamMap.keySet().iterator(); iter
					.hasNext();) {
				String AudioFileName = iter.next();
				SoundPoolStream StreamInfo = SoundPoolStreamMap
						.get(AudioFileName);
				while (StreamInfo.StreamChannelList.size() > 0) {
					StreamChannel channel = StreamInfo.StreamChannelList.get(0);
					mSoundPool.stop(channel.iStreamId);
					StreamInfo.StreamChannelList.remove(0);
				}
			}
		}

		if (MediaPlayerMap.size() > 0) {
			Iterator<String> iter = MediaPlayerMap.keySet().iterator();
			while (iter.hasNext()) {
				String strPath = iter.next();
				List<MediaPlayerAudio> MediaList = MediaPlayerMap.get(strPath);
				while (MediaList.size() > 0) {
					MediaPlayerAudio mediaAudio = MediaList.get(0);
					mediaAudio.mMediaplayer.stop();
					mediaAudio.mMediaplayer.release();
					MediaList.remove(mediaAudio);
					if (MediaList.isEmpty()) {
						MediaPlayerMap.remove(strPath);
						// A fresh key-set iterator is taken because removing through the map
						// invalidates the current one.
						iter = MediaPlayerMap.keySet().iterator();
					}
				}
			}

			MediaPlayerMap.clear();
		}
	}

	/**
	 * Pairs a MediaPlayer with its remaining plays, volume and restart position. Its identity for
	 * equals and hashCode is the player alone.
	 */
	protected class MediaPlayerAudio {
		MediaPlayer mMediaplayer;
		int loopCount;
		float volume;
		int startTime;

		public MediaPlayerAudio(MediaPlayer mp, int loop, float volume,
				int startTimePos) {
			mMediaplayer = mp;
			loopCount = loop;
			this.volume = volume;
			startTime = startTimePos;
		}

		@Override
		public int hashCode() {

			return mMediaplayer.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			MediaPlayerAudio audioInfo = (MediaPlayerAudio) o;

			return mMediaplayer.equals(audioInfo.mMediaplayer);
		}
	}

	/**
	 * Frees the SoundPool and every MediaPlayer. Each map whose branch runs is then set to null,
	 * so treat this as the final call on the object.
	 */
	public void releasePlayer() {
		if (mSoundPool != null) {
			Log.e(TAG, "###release mSoundPool");
			mSoundPool.release();
			mSoundPool = null;
			SoundPoolStreamMap.clear();
			SoundPoolStreamMap = null;
		}

		if (MediaPlayerMap.size() > 0) {
			Iterator<String> iter = MediaPlayerMap.keySet().iterator();
			while (iter.hasNext()) {
				String strPath = iter.next();
				List<MediaPlayerAudio> mediaSet = MediaPlayerMap.get(strPath);
				while (mediaSet.size() > 0) {
					MediaPlayerAudio mediaAudio = mediaSet.get(0);
					mediaAudio.mMediaplayer.stop();
					mediaAudio.mMediaplayer.release();
					mediaSet.remove(mediaAudio);
				}
			}

			MediaPlayerMap.clear();
			MediaPlayerMap = null;
		}
	}

	/**
	 * Defaults to the sdcard source and non-unique playback. Other fields keep Java defaults, so
	 * loopCount 0 plays once and volume 0.0 is silent until set.
	 */
	AudioInfo CreateAudioInfo() {
		AudioInfo AuInfo = new AudioInfo();
		AuInfo.UniquePlaying = false;
		AuInfo.srcDomin = FlashplayerConst.NATIVE_RESOURCE_FROM_SDCARD;

		return AuInfo;
	}

	/**
	 * Describes one play request as handed to startSoundPlayer.
	 */
	class AudioInfo {
		String AudioURL;
		int loopCount;
		float volume;
		float startTime;
		boolean UniquePlaying;
		int srcDomin; // 2 from assets. 3 from sdcard
	}

}
