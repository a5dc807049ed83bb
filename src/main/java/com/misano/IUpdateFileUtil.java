/*
 * Callback reporting update progress and the final result with a file path.
 */
package com.misano;

public  interface IUpdateFileUtil {
	
	/**
	 * 获取更新进度
	 */
	 void  getProgress(Integer prog);
	 
	 
	 /**
	  * 更新结果
	  */
	 void isUpdateSuccess(boolean  flag,String path);

}
