/*
 * Process-wide singleton that configures the Universal Image Loader and opens the xUtils database
 * holding SavaPictruesInfo rows at startup, then hands out one shared HttpRequest. onCreate stores
 * itself in the static app field first, so getInstance and GetReQuest return the real application
 * from then on. Image loading tries a size-capped LRU disk cache and drops to an unlimited one if
 * that cannot be built.
 */
package com.wg.wagua.common;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.http.HttpRequest;

import java.io.File;
import java.io.IOException;

public class WGApplication extends Application {

	private static WGApplication app;
	private HttpRequest request;
	private DbUtils dbUtils;
	private DbUtils.DaoConfig config;

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	public void setDbUtils(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}

	@Override
	public void onCreate() {
		app = this; // getInstance 返回系统创建的这个 Application
		// initImageLoader throws IOException when the LruDiscCache cannot be created; the fallback
		// repeats the setup with an UnlimitedDiscCache, so ImageLoader is initialised either way.
		try {
			initImageLoader(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			initImageLoader2(getApplicationContext());
		}

		// Opens wagua_db at version 1 and makes sure the saved-pictures table exists; a failure
		// there is only logged, leaving dbUtils set but the table possibly absent.
		config = new DbUtils.DaoConfig(getApplicationContext());
		config.setDbName("wagua_db");
		config.setDbVersion(1);
		dbUtils = DbUtils.create(config);
		try {
			dbUtils.createTableIfNotExist(SavaPictruesInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// super.onCreate() runs last, after the image loader and database are ready.
		super.onCreate();
	}

	@SuppressWarnings("unused")
	private void initImageLoader(Context context) throws IOException {

		File cacheDir = new File(getExternalCacheDir() + File.separator
				+ "images");
		// Same settings as initImageLoader2 except the disk cache: an LruDiscCache capped at 500 *
		// 1024 * 1024 = 524,288,000 bytes, with 5 loader threads, newest requests served first
		// (LIFO), and 5,000 ms connect and 30,000 ms read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(getMemoryCacheSize())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.discCacheFileCount(100)
				.memoryCache(new WeakMemoryCache())
				.diskCache(
						new LruDiscCache(cacheDir, DefaultConfigurationFactory
								.createFileNameGenerator(), 500 * 1024 * 1024))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(context,5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private void initImageLoader2(Context context) {

		File cacheDir = new File(getExternalCacheDir() + File.separator
				+ "images");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(getMemoryCacheSize())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.discCacheFileCount(100)
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	@SuppressWarnings("deprecation")
	private int getMemoryCacheSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeigth = displayMetrics.heightPixels;
		// Computes width × height × 4 × 3; a 1080 × 1920 screen gives 2,073,600 × 12 = 24,883,200.
		return (screenWidth * screenHeigth) * 4 * 3;
	}

	/**
	 * Returns the instance stored by onCreate; if called before that, it creates and keeps a plain
	 * WGApplication with no Android context behind it.
	 */
	public static WGApplication getInstance() {
		if (app == null) {
			app = new WGApplication();
		}
		return app;
	}

	/**
	 * Builds one HttpRequest on the first call and returns that same object afterwards, so the
	 * base activity and fragment share it.
	 */
	public HttpRequest GetReQuest() {
		if (request == null) {
			request = new HttpRequest(getInstance());
		}
		return request;
	}
}
