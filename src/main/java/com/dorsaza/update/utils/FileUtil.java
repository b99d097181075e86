/*
 * Prepares the target file for a downloaded APK in the directory returned by DirUtil.getSDPath.
 * The outcome is reported through public static fields, which callers read after createFile
 * returns.
 */
package com.dorsaza.update.utils;

import com.dorsaza.update.servive.DownloadingService;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {
	public static boolean updateFileexists;
	public static boolean isCreateFileSucess;
	public static File updateDir = null;
	public static File updateFile = null;
	/***********
	 * 保存升级APK的目录
	 ***********/
	public static void createFile(DownloadingService mUpdateService,String appName){
		/** 创建调用方法的SD卡目录 */
		File updateDir = DirUtil.getSDPath(mUpdateService);
		isCreateFileSucess = true;
		updateFileexists = false;
		updateFile = new File(updateDir + "/" + appName);
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		// When the named file is absent, every file already in the directory is deleted before an
		// empty one is created; an IOException sets isCreateFileSucess to false.
		if (!updateFile.exists()) {
			try {
				File[] files = updateDir.listFiles();
				if (files.length > 0) {
					for (File f : files) {
						f.delete();
					}
				}
				updateFile.createNewFile();
			} catch (IOException e) {
				isCreateFileSucess = false;
				e.printStackTrace();
			}

		}
	}
}
