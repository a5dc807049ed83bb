/*
 * Wraps one shared Universal Image Loader instance. build configures its disk and memory caches,
 * thread pool and downloader once. The display helpers then load images into views with one of two
 * option sets, which differ only in scale type. build must run before any display or synchronous
 * load, since it is the only place the singleton gets configured. imageCacheDir holds the disk
 * cache path that build chose.
 */
package com.misano;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class HImageLoader {
	
	/**图片加载器*/
	public static  ImageLoader  imageLoader = ImageLoader.getInstance();
	
	
	/**
	 * Empty until build runs, then the absolute path of the disk cache directory.
	 */
	public static String imageCacheDir = "";
	
	public static void build(Context context) {
		
        File cacheDir = StorageUtils.getOwnCacheDirectory(
        		context, "/my_icon/my_icon");
        imageCacheDir = cacheDir.getAbsolutePath();
        // Sizes in bytes: 4 * 1024 * 1024 = 4,194,304 for memory and 100 * 1024 * 1024 =
        // 104,857,600 for disc. The timeouts are in milliseconds, 5000 and 30000.
        // 限制大小和个数的磁盘缓存，创建失败时才不限
        DiskCache discCache;
        try {
            // The LRU cache constructor can throw IOException while opening the directory. The
            // catch then falls back to a size-unbounded cache in the same directory, so loading
            // still works. The null argument means no reserve directory is given.
            discCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 100 * 1024 * 1024, 500);
        } catch (IOException e) {
            discCache = new UnlimitedDiskCache(cacheDir);
        }
        // memoryCacheExtraOptions limits bitmaps decoded for the memory cache to 480x800 pixels.
        // The three worker threads run at two below normal priority, so loading yields to the UI
        // thread.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)//线程池大小
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
                .memoryCache(new WeakMemoryCache())//可以通过自己的内存缓存实现  
                .memoryCacheSize(4 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)//缓存到文件的最大空间  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密  
                .tasksProcessingOrder(QueueProcessingType.FIFO)//任务队列顺序FIFO  
                .discCacheFileCount(500)//缓存文件的最大个数  
                .discCache(discCache)//自定义缓存路径  
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout(5s), readTimeout(30s)
                .build();//开始建造配置  
        // Applies the configuration to the singleton. Until this has run, the display and load
        // calls below cannot be used.
        imageLoader.init(config);

	}
	
	/** 头像缓存 */
	public static DisplayImageOptions getHeadImageOptions() {
		// IN_SAMPLE_INT shrinks the image by an integer sample factor. RGB_565 stores 2 bytes per
		// pixel, half of ARGB_8888. One default drawable covers loading, an empty URI and failure.
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_default_image)
		.showImageForEmptyUri(R.drawable.icon_default_image)
		.showImageOnFail(R.drawable.icon_default_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(false)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true).build();
	}
	
	/** 图片缓存 */
	public static DisplayImageOptions getPhotoImageOptions() {
		// Same as the head options except for EXACTLY_STRETCHED, which scales the bitmap to the
		// target view size exactly, enlarging it when it is smaller.
		return new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_default_image)
		.showImageForEmptyUri(R.drawable.icon_default_image)
		.showImageOnFail(R.drawable.icon_default_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(false)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true).build();
	}
	
	/** 显示头像 */
	public static void displayHeadImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, getHeadImageOptions());
	}
	
	/** 显示图片 */
	private static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		// For a null or empty URI, null is passed so the loader shows the showImageForEmptyUri
		// drawable. The view's existing tag is left as it was.
		if (TextUtils.isEmpty(uri)) {
			imageLoader.displayImage(null, imageView, options);
		} else {
			// Stores the requested URI on the view as its tag, replacing any earlier tag, before
			// the asynchronous load starts.
			imageView.setTag(uri);
			imageLoader.displayImage(uri, imageView, options);
		}
	}
	
	/** 同步加载网络图片 */
	public static Bitmap displayBitmap(String uri) {
		// Blocks the calling thread until the image is fetched and decoded, using the default
		// options set in build. It should not be called on the UI thread.
		return ImageLoader.getInstance().loadImageSync(uri);
	}
	
	
	/** 显示图片 */
	public static void displayPhotoImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, getPhotoImageOptions());
	}
	

}
