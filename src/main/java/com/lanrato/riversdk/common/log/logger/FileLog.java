/*
 * Writes log lines to a daily file on one background thread. print wraps level, tag and text in
 * pooled LogMessage objects and queues them on the LogLooper's LogMessageQueue. Messages logged
 * before init's thread is running wait in pendingMessages and are moved over once ready is set.
 * The looper thread takes messages forever, either running a callback or formatting a timestamped
 * line and appending it through a writer that is flushed and closed shortly after opening.
 * Creating a day's file first trims the directory to a size cap, deletes files older than seven
 * days and writes a device header.
 */
package com.lanrato.riversdk.common.log.logger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLog {

	private static final String logDirName = "river_logs"; // log存放目录

	/**
	 * Application context set by init, setContext or resume; getDirPath stays empty and
	 * writeHeader keeps default versions while it is null.
	 */
	private static Context appContext;

	/**
	 * Cached once computed, always ending in a separator; empty until a context is available.
	 */
	private static String dirPath = "";

	private static final Object lock = new Object();

	/**
	 * Volatile because init assigns it on the log thread while print reads it from caller threads.
	 */
	private static volatile LogHandler logHandler;

	/**
	 * Set only after the handler exists on the log thread; until then print parks messages in
	 * pendingMessages.
	 */
	private static volatile boolean ready;

	/**
	 * Backlog of messages logged before ready; both the init task and print drain it, and the
	 * concurrent queue lets them do so from different threads.
	 */
	private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<LogMessage>();

	/**
	 * One thread only: the looper is stored in a ThreadLocal of this thread, and because loop
	 * never returns, the first init task keeps the thread for the life of the process.
	 */
	private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "RiverSDKLogThread");
		}
	});

	/**
	 * Double-checked locking on the volatile field; once init has run, logHandler is already set
	 * and this returns it without locking.
	 */
	private static LogHandler getLogHandler() {
		if (logHandler == null) {
			synchronized (lock) {
				if (logHandler == null) {
					logHandler = new LogHandler(LogLooper.mainLogLooper());
				}
			}
		}
		return logHandler;
	}

	/**
	 * Stores the application context, then on the executor thread prepares the looper and today's
	 * file, binds a handler to that looper, sets ready, drains the backlog and enters the endless
	 * loop.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				LogLooper.prepare();
				logHandler = new LogHandler();
				// Setting ready before the drain lets new print calls go straight to the handler
				// while the backlog moves; if another thread empties the queue between isEmpty and
				// poll, poll returns null and sendMessage(LogMessage) just returns false.
				ready = true;
				while (!pendingMessages.isEmpty()) {
					logHandler.sendMessage(pendingMessages.poll());
				}
				LogLooper.loop();
			}
		});
	}

	/**
	 * Queues a Runnable to run on the log thread in order with log lines; returns false for a null
	 * callback, a dead queue or a message already in use. Before ready it waits in pendingMessages
	 * like an early log line, since only the log thread can bind the handler to its looper.
	 */
	public static boolean postCallback(Runnable callback) {
		if (ready) {
			return getLogHandler().postCallback(callback);
		}
		if (callback == null) {
			return false;
		}
		LogMessage logMessage = new LogMessage();
		logMessage.callback = callback;
		return pendingMessages.offer(logMessage);
	}

	/**
	 * When ready, the backlog is moved first so earlier lines keep their order ahead of this one.
	 * Otherwise every call submits another init task and parks the message.
	 */
	public static void print(int level, String tag, String msg) {
		if (ready) {
			while (!pendingMessages.isEmpty()) {
				logHandler.sendMessage(pendingMessages.poll());
			}
			getLogHandler().sendMessage(level, tag, msg);
		} else {
			// init dereferences its argument, so appContext must already be set by init or
			// setContext before the first print that arrives while not ready.
			init(appContext);
			// Built with new instead of the pool; after it is written, loop recycles it into the
			// pool like any other message.
			LogMessage logMessage = new LogMessage();
			logMessage.level = level;
			logMessage.tag = tag;
			logMessage.msg = msg;
			pendingMessages.offer(logMessage);
		}
	}

	/**
	 * Only acts when ready and the log thread's queue was marked dead by quit; it clears that
	 * flag so enqueue accepts messages again, but messages recycled by quit are not restored.
	 * The looper is reached through the handler, since callers are not on the log thread.
	 */
	public static void resume(Context context) {
		if (context != null && ready && logHandler.looper.isQuit()) {
			appContext = context.getApplicationContext();
			logHandler.looper.resume();
		}
	}

	public static void setContext(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Resolves the river_logs cache subdirectory lazily; writeMessage drops every message while
	 * this returns empty.
	 */
	public static String getDirPath() {
		if (StringVerifyUtil.isEmpty(dirPath) && appContext != null) {
			dirPath = FileUtil.getCacheDirectory(appContext, logDirName).getAbsolutePath() + File.separator;
		}
		return dirPath;
	}

	/**
	 * Returns the app's external files directory for the type with a trailing separator, or an
	 * empty string without a context.
	 */
	public static String getExternalFilesDir(String type) {
		if (appContext == null) {
			return "";
		} else {
			return appContext.getExternalFilesDir(type).getAbsolutePath() + File.separator;
		}
	}

	/**
	 * Like getDirPath but for any cache subdirectory and not cached.
	 */
	public static String getDirPath(String path) {
		if (appContext == null) {
			return "";
		} else {
			return FileUtil.getCacheDirectory(appContext, path).getAbsolutePath() + File.separator;
		}
	}

	/**
	 * Picks the greatest name ignoring case; names carry a zero-padded year_month_day, so later
	 * days sort higher. Ties take the later entry. The first entry seeds the result and only later
	 * entries are checked for being directories.
	 */
	public static File getLatestLog(String dir) {
		File logDir = new File(dir);
		if (!logDir.exists() || !logDir.isDirectory()) {
			return null;
		}
		File[] logs = logDir.listFiles();
		if (logs == null || logs.length == 0) {
			return null;
		}
		File latestLog = logs[0];
		String latestLogName = latestLog.getName();
		for (int i = 1; i < logs.length; i++) {
			File log = logs[i];
			if (log.isDirectory()) {
				continue;
			}
			String logName = log.getName();
			if (latestLogName.compareToIgnoreCase(logName) <= 0) {
				latestLogName = logName;
				latestLog = log;
			}
		}
		return latestLog;
	}

	/**
	 * Mirror of getLatestLog keeping the smallest name; the strict comparison keeps the first of
	 * equal names. deleteExtraLogs uses it to choose what to delete.
	 */
	public static File getOldestLog(String dir) {
		File logDir = new File(dir);
		if (!logDir.exists() || !logDir.isDirectory()) {
			return null;
		}
		File[] logs = logDir.listFiles();
		if (logs == null || logs.length == 0) {
			return null;
		}
		File oldestLog = logs[0];
		String oldestLogName = oldestLog.getName();
		for (int i = 1; i < logs.length; i++) {
			File log = logs[i];
			if (log.isDirectory()) {
				continue;
			}
			String logName = log.getName();
			if (oldestLogName.compareToIgnoreCase(logName) > 0) {
				oldestLogName = logName;
				oldestLog = log;
			}
		}
		return oldestLog;
	}

	/**
	 * Queue node carrying either a log line or a callback, recycled through a static free list of
	 * at most 50 nodes linked by next and guarded by POOL_LOCK.
	 */
	private static final class LogMessage {

		/**
		 * Set on enqueue so one object cannot sit in a queue twice; cleared only when obtain hands
		 * the node out again.
		 */
		static final int FLAG_IN_USE = 1 << 0;

		/**
		 * Marks the copy writeContent requeues after a failed write, so a line is retried once.
		 */
		static final int FLAG_RETRIED = 1 << 1;

		public int level;
		public String tag;
		public String msg;
		public Object obj;
		public Runnable callback;

		//下一条消息
		LogMessage next;
		private static final int MAX_POOL_SIZE = 50;
		private static LogMessage pool;
		private static int poolSize;
		private static final Object POOL_LOCK = new Object();

		int flags;

		/**
		 * Pops the pool head under the lock, unlinking it and clearing the flag; allocates a fresh
		 * node when the pool is empty.
		 */
		public static LogMessage obtain() {
			synchronized (POOL_LOCK) {
				if (pool != null) {
					LogMessage m = pool;
					pool = m.next;
					m.next = null;
					m.flags = 0; // clear in-use flag
					poolSize--;
					return m;
				}
			}
			return new LogMessage();
		}

		/**
		 * Copies level, tag, msg and obj but not callback; writeContent uses it to requeue a
		 * failed line, since loop recycles the original afterwards.
		 */
		public static LogMessage obtain(LogMessage orig) {
			LogMessage m = obtain();
			m.level = orig.level;
			m.tag = orig.tag;
			m.msg = orig.msg;
			m.obj = orig.obj;
			return m;
		}

		boolean isInUse() {
			return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
		}

		void markInUse() {
			flags |= FLAG_IN_USE;
		}

		/**
		 * Clears the payload and pushes onto the pool unless it already holds 50, in which case
		 * the node is simply dropped. flags stay set until obtain clears them.
		 */
		void recycle() {
			obj = null;
			level = 0;
			tag = null;
			msg = null;
			callback = null;
			synchronized (POOL_LOCK) {
				if (poolSize < MAX_POOL_SIZE) {
					next = pool;
					pool = this;
					poolSize++;
				}
			}
		}

		@Override
		public String toString() {
			return "LogMessage{" +
					"level=" + level +
					", tag='" + tag + '\'' +
					", msg='" + msg + '\'' +
					'}';
		}
	}

	/**
	 * Two queues: next always serves urgentQueue, which holds retries of failed writes, before the
	 * normal queue, and blocks on take when both are empty. Once quit sets dead, enqueue rejects
	 * and recycles new messages.
	 */
	private static class LogMessageQueue {

		private static final String TAG = "LogMessageQueue";

		/**
		 * Producer threads offer here concurrently; urgentQueue is only filled by writeContent on
		 * the log thread.
		 */
		final LinkedBlockingQueue<LogMessage> queue = new LinkedBlockingQueue<LogMessage>();

		//紧急消息队列
		final LinkedList<LogMessage> urgentQueue = new LinkedList<LogMessage>();

		private boolean dead;

		private void recycleAll() {
			while (!urgentQueue.isEmpty()) {
				LogMessage msg = urgentQueue.poll();
				msg.recycle();
			}
			while (!queue.isEmpty()) {
				LogMessage msg = queue.poll();
				msg.recycle();
			}
		}

		/**
		 * A dead queue recycles the message and returns false; a message already in use is refused
		 * without recycling because a queue still holds it.
		 */
		boolean enqueue(LogMessage msg) {
			if (dead) {
				Log.w(TAG, "sending message to a Handler on a dead thread!!!");
				msg.recycle();
				return false;
			}
			if (msg.isInUse()) {
				Log.w(TAG, msg + " This message is already in use.");
				return false;
			}
			msg.markInUse();
			return queue.offer(msg);
		}

		boolean enqueueUrgent(LogMessage msg) {
			if (dead) {
				Log.w(TAG, "sending message to a Handler on a dead thread!!!");
				msg.recycle();
				return false;
			}
			if (msg.isInUse()) {
				Log.w(TAG, msg + " This message is already in use.");
				return false;
			}
			msg.markInUse();
			return urgentQueue.offer(msg);
		}

		/**
		 * count and isEmpty look only at the normal queue, not at urgent retries.
		 */
		public int count() {
			return queue.size();
		}

		public boolean isEmpty() {
			return (queue.size() == 0);
		}

		public boolean isQuit() {
			return dead;
		}

		public void resume() {
			dead = false;
		}

		/**
		 * If take is interrupted or fails, a blank pooled message is returned so loop always
		 * receives a non-null message.
		 */
		LogMessage next() {
			try {
				if (!urgentQueue.isEmpty()) {
					return urgentQueue.poll();
				}
				return queue.take();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return LogMessage.obtain();
		}

		/**
		 * Synchronized so only one caller flips dead and recycles; later enqueue calls then fail.
		 */
		void quit() {
			synchronized (this) {
				if (dead) {
					return;
				}
				dead = true;
				recycleAll();
			}
		}

	}

	/**
	 * Producer side of a looper: builds pooled messages and enqueues them on that looper's queue.
	 */
	private static class LogHandler {

		final LogLooper looper;

		final LogMessageQueue queue;

		/**
		 * Binds to the looper of the calling thread, so it must run on the thread where prepare
		 * ran, as init does.
		 */
		public LogHandler() {
			looper = LogLooper.mainLogLooper();
			queue = looper.messageQueue;
		}

		public LogHandler(LogLooper looper) {
			this.looper = looper;
			queue = looper.messageQueue;
		}

		public final boolean postCallback(Runnable callback) {
			if (callback == null) {
				return false;
			}
			final LogMessage logMessage = LogMessage.obtain();
			logMessage.callback = callback;
			return queue.enqueue(logMessage);
		}

		public final boolean sendMessage(int level, String tag, String msg) {
			LogMessage logMessage = LogMessage.obtain();
			logMessage.level = level;
			logMessage.tag = tag;
			logMessage.msg = msg;
			return queue.enqueue(logMessage);
		}

		/**
		 * Enqueues the caller's object as is; null is rejected, which covers the backlog-drain
		 * race.
		 */
		public final boolean sendMessage(LogMessage log) {
			if (log == null) {
				return false;
			}
			return queue.enqueue(log);
		}
	}

	/**
	 * Each thread's looper lives in a ThreadLocal, while the writer, path and time caches are
	 * static and shared by every looper.
	 */
	public static class LogLooper {

		private static final String TAG = "LogLooper";

		public static final String FILE_EXTENSION = ".log";

		private static final String LOG_PREFIX = "RiverLog";

		private static final int RETAIN_DAYS = 7;//日志保留最近7天的

		/**
		 * Cap for the whole directory, 70 × 1024 × 1024 = 73,400,320 bytes, enforced only when a
		 * new day's file is created.
		 */
		private static final long MAX_LOG_SIZE = 70 * 1024 * 1024;//日志文件最大总容量

		private static int FLUSH_DELAY = 10;//写入器创建10ms后刷新并关闭

		/**
		 * Main-thread handler that runs the delayed time-cache reset and the delayed writer close.
		 */
		private static Handler mainHandler = new Handler(Looper.getMainLooper());

		/**
		 * Written to on the log thread, then flushed, closed and nulled by a task on
		 * SDKExecutorService.
		 */
		private static BufferedWriter writer = null;

		/**
		 * Computed on first write from the day string and reused afterwards.
		 */
		private static String logPath;//全路径（包含文件名）

		private static StringBuilder builder;

		/**
		 * Set by the main-thread callback one second after a time string is built; the next get
		 * call then rebuilds the date and strings.
		 */
		private static volatile boolean timeDirty = true; // 时间是否发生了变化

		private static String dateTimeCache;

		private static String cachedDay;

		private static String cachedTime;

		private static Date cachedDate;

		private static SimpleDateFormat dateFormat;

		private static boolean fileReady = false;

		final LogMessageQueue messageQueue;

		static final ThreadLocal<LogLooper> threadLooper = new ThreadLocal<LogLooper>();

		static void resetTimeCache() {
			markTimeDirty();
		}

		private static Date getCurrentDate() {
			if (cachedDate == null || timeDirty) {
				cachedDate = new Date();
			}
			return cachedDate;
		}

		/**
		 * The first 10 characters of "yyyy_MM_dd HH:mm:ss " are the date part; also clears
		 * timeDirty.
		 */
		private static String getDayString() {
			if (StringVerifyUtil.isEmpty(cachedDay) || timeDirty) {
				cachedDay = getDateTimeString().substring(0, 10);
				timeDirty = false;
			}
			return cachedDay;
		}

		/**
		 * Substring from index 11 is "HH:mm:ss " with its trailing space, which separates the time
		 * from the level label. Clearing the flag and resetting it a second later makes lines
		 * written within that second share one timestamp.
		 */
		private static String getTimeString() {
			if (StringVerifyUtil.isEmpty(cachedTime) || timeDirty) {
				cachedTime = getDateTimeString().substring(11);
				timeDirty = false;
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogLooper.resetTimeCache();
					}
				}, 1000L);
			}
			return cachedTime;
		}

		private static String getLogFilePath() {
			if (StringVerifyUtil.isEmpty(logPath)) {
				logPath = FileLog.getDirPath() + LOG_PREFIX + "_" + getDayString() + FILE_EXTENSION;
			}
			return logPath;
		}

		/**
		 * Rebuilds when dirty but leaves the flag for getDayString or getTimeString to clear.
		 */
		private static String getDateTimeString() {
			if (StringVerifyUtil.isEmpty(dateTimeCache) || timeDirty) {
				dateTimeCache = getDateTimeFormat().format(getCurrentDate());
			}
			return dateTimeCache;
		}

		private static SimpleDateFormat getDateTimeFormat() {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss ", Locale.getDefault());
			}
			return dateFormat;
		}

		//标记时间需要刷新
		private static void markTimeDirty() {
			timeDirty = true;
		}

		//刷新内容到硬盘并关闭写入器
		private static void flushAndCloseWriter() {
			if (writer == null) {
				return;
			}
			SDKExecutorService.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						writer.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A writer whose close failed is closed all the same, so it is dropped
						// either way and the next write opens a new one.
						writer = null;
					}
				}
			});
		}

		/**
		 * 开始日志消息循环
		 */
		public static void loop() {
			// Never returns; every message is recycled after its callback runs or its line is
			// written.
			LogLooper me = mainLogLooper();
			if (me == null) {
				Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
				return;
			}

			final LogMessageQueue queue = me.messageQueue;

			// 无限循环处理日志消息队列
			for (; ; ) {
				final LogMessage msg = queue.next(); // 可能会休眠
				if (null != msg.callback) {
					msg.callback.run();
				} else {
					writeMessage(msg);
				}
				msg.recycle();
			}
		}

		//获取Log线程中的LogLooper实例
		public static LogLooper mainLogLooper() {
			return threadLooper.get();
		}

		//初始化线程Looper相关数据
		public static void prepare() {
			if (threadLooper.get() != null) {
				Log.w(TAG, "Only one LogLooper may be created per log thread");
				return;
			}
			threadLooper.set(new LogLooper());

			String logDirPath = FileLog.getDirPath();
			String logFilePath = logDirPath + LOG_PREFIX + "_" + getDayString() + FILE_EXTENSION;
			// The first getDayString call clears timeDirty, so both calls return the same cached
			// day.
			fileReady = prepareLogFile(logFilePath, getDayString());
			if (!fileReady) {//初始化文件失败则打印到控制台
				Log.w(LogHelper.getLogTag(), "LogHelper create " + logFilePath + " failed!");
			}
		}

		private LogLooper() {
			messageQueue = new LogMessageQueue();
		}

		public boolean isQuit() {
			return messageQueue.isQuit();
		}

		public void quit() {
			messageQueue.quit();
		}

		public void resume() {
			messageQueue.resume();
		}

		//初始化log文件
		private static boolean prepareLogFile(String path, String currentDay) {
			File logFile = new File(path);
			if (logFile.exists()) {
				return logFile.isFile();
			}
			if (!ensureDirectory(logFile.getParentFile())) {
				return false;
			}
			boolean prepareSuccess = false;
			try {

				deleteExtraLogs(path);

				deleteExpiredLogs(path, currentDay);

				prepareSuccess = logFile.createNewFile();

				if (prepareSuccess) {
					// The header is written only when this call created the file, so reopening an
					// existing day's file adds none.
					writeHeader(path, currentDay);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return prepareSuccess;
		}

		/**
		 * 保证目录存在
		 *
		 * @param dir 目录
		 * @return 该目录是否存在
		 */
		private static boolean ensureDirectory(File dir) {
			if (dir == null) {
				return false;
			}
			if (dir.exists()) {
				return dir.isDirectory();
			} else {
				return dir.mkdirs();
			}
		}

		//写入log文件头部
		private static void writeHeader(String logFilePath, String currentDay) {
			// If PackageUtil throws, the time zone also falls back to "None" because both share
			// one try block.
			String timeZone;
			String appVersionName = "0.0";
			String appVersionCode = "0";
			try {
				if (appContext != null) {
					appVersionCode = PackageUtil.getVersionCode(appContext);
					appVersionName = PackageUtil.getVersionName(appContext);
				}
				timeZone = DevicesUtil.getTimeZone();
			} catch (Exception e) {
				e.printStackTrace();
				timeZone = "None";
			}
			StringBuilder logHead = new StringBuilder();
			String lineSeparator = "\n";
			logHead.append("************* RiverSDKLog Head ****************").append(lineSeparator);
			logHead.append("Date of Log        : ").append(currentDay).append(" ").append(timeZone).append(lineSeparator);
			logHead.append("Device Manufacturer: ").append(Build.MANUFACTURER).append(lineSeparator);
			logHead.append("Device Model       : ").append(Build.MODEL).append(lineSeparator);
			logHead.append("Android Version    : ").append(Build.VERSION.RELEASE).append(lineSeparator);
			logHead.append("Android SDK        : ").append(Build.VERSION.SDK_INT).append(lineSeparator);
			logHead.append("App VersionName    : ").append(appVersionName).append(lineSeparator);
			logHead.append("App VersionCode    : ").append(appVersionCode).append(lineSeparator);
			logHead.append("************* RiverSDKLog Head ****************").append(lineSeparator);
			logHead.append(lineSeparator);
			// A null message means a failed header write is logged but never requeued.
			writeContent(null, logFilePath, logHead.toString());
		}

		/**
		 * 是否是日志文件命名格式
		 *
		 * @param fileName 文件名称（不包含全路径）
		 * @return 是否是日志文件
		 */
		private static boolean isLogFileName(String fileName) {
			// Matches the prefix, an underscore and a digit date, with any suffix; other files are
			// ignored by expiry.
			String regex = "^" + LOG_PREFIX + "_[0-9]{4}_[0-9]{2}_[0-9]{2}.*$";
			return fileName.matches(regex);
		}

		/**
		 * Returns the first digit date in the name, or an empty string; files that passed
		 * isLogFileName always contain one.
		 */
		private static String extractDate(String fileName) {
			String regex = "[0-9]{4}_[0-9]{2}_[0-9]{2}";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(fileName);
			if (matcher.find()) {
				return matcher.group();
			}
			return "";
		}

		//删除过期的日志文件
		private static void deleteExpiredLogs(final String path, String currentDay) {
			File currentLog = new File(path);
			File logDir = currentLog.getParentFile();
			File[] logFiles = logDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return isLogFileName(filename);
				}
			});
			if (logFiles == null || logFiles.length <= 0) {
				return;
			}
			DateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			String logFileName;
			try {
				Date currentDate = sdf.parse(currentDay);
				long retainDaysTime = RETAIN_DAYS * 24 * 60 * 60 * 1000;
				long expiredTime = currentDate.getTime() - retainDaysTime;
				for (File file : logFiles) {
					logFileName = file.getName();
					if (sdf.parse(extractDate(logFileName)).getTime() <= expiredTime) {
						if (!file.delete()) {//删除失败只打印到控制台，不抛异常
							Log.w(LogHelper.getLogTag(), "LogHelper delete " + file + " failed!");
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		//保证log文件大小在一定范围以内
		private static void deleteExtraLogs(String currentLogPath) {
			File currentLog = new File(currentLogPath);
			File logDir = currentLog.getParentFile();

			long logDirSize = FileUtil.getLength(logDir);
			while (logDirSize > MAX_LOG_SIZE) {
				File oldestLog = getOldestLog(logDir.getAbsolutePath());
				if (oldestLog == null) {
					break;
				}
				if (!oldestLog.delete()) {//删除失败打印到控制台，且不再清理其他文件
					Log.w(LogHelper.getLogTag(), "deleteExtraLogs delete " + oldestLog + " failed!");
					break;
				}
				logDirSize = FileUtil.getLength(logDir);
			}
		}

		/**
		 * Reuses one StringBuilder, touched only on the log thread. The line is time, level label,
		 * "/", tag, ":", msg, separator; the label comes from LOGLEVEL[level - 1], so level 1 uses
		 * index 0 and level must be at least 1.
		 */
		private static void writeMessage(LogMessage message) {
			if (StringVerifyUtil.isEmpty(FileLog.getDirPath())) {
				return;
			}

			if (builder == null) {
				builder = new StringBuilder(256);
			} else {
				builder.delete(0, builder.length());
			}

			builder.append(getTimeString());
			builder.append(LogHelper.LOGLEVEL[message.level - 1]);
			builder.append("/");
			builder.append(message.tag);
			builder.append(":");
			builder.append(message.msg);
			builder.append(LogHelper.LINE_SEPARATOR);
			String logPath = getLogFilePath();
			writeContent(message, logPath, builder.toString());
		}

		/**
		 * On an IOException the line's message is copied into the urgent queue so it is retried
		 * once before any normal message; a line whose retry fails too is dropped.
		 */
		private static void writeContent(LogMessage message, String logPath, String content) {
			try {
				Writer writer = getWriter(logPath);
				if (writer != null) {
					writer.write(content);
				}
			} catch (IOException e) {
				Log.w(TAG, "write to file failed!!!msg=" + e.getMessage());
				Log.d(TAG, "write to file failed!!!content=" + content);
				Log.d(TAG, "start recover enqueue msg!!!!");
				if (message != null && (message.flags & LogMessage.FLAG_RETRIED) == 0) {
					LogLooper me = mainLogLooper();
					if (me == null) {
						Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
						return;
					}
					LogMessageQueue queue = me.messageQueue;
					// A copy is needed because loop recycles the original as soon as writeMessage
					// returns.
					LogMessage retry = LogMessage.obtain(message);
					retry.flags |= LogMessage.FLAG_RETRIED;
					queue.enqueueUrgent(retry);
					Log.d(TAG, "recover enqueue msg success!!!!");
				}
			}
		}

		/**
		 * Opens the file in UTF-8 append mode and schedules flushAndCloseWriter FLUSH_DELAY ms
		 * later, so writes in that window share one writer. On FileNotFoundException it quits this
		 * thread's queue, and enqueues fail until resume.
		 */
		private static BufferedWriter getWriter(String logPath) {
			if (writer == null) {
				try {
					if (!fileReady) {
						// The result is not checked; FileOutputStream in append mode creates a
						// missing file anyway.
						prepareLogFile(logPath, getDayString());
					}
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true), "UTF-8"));
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flushAndCloseWriter();
						}
					}, FLUSH_DELAY);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					flushAndCloseWriter();
					mainLogLooper().quit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return writer;
		}
	}
}
