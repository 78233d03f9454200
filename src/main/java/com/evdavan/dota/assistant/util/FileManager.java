/*
 * Fixed folders under external storage, plus a reader for text files in assets. The paths are
 * built once when the class loads, and initFileDirs creates both folders.
 */
package com.evdavan.dota.assistant.util;

import android.content.Context;
import android.os.Environment;

import com.evdavan.sdk.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用在存储卡上的目录
 */
public class FileManager {
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DotaAssistant/";
	/** 下载的升级安装包 */
	public static final String APK_PATH = ROOT_PATH + "apk/";
	/** 拍照、裁剪的图片 */
	public static final String CACHE_PHOTO_PATH = ROOT_PATH + "cache/photo/";

	public static void initFileDirs() {
		makeDirs(APK_PATH);
		makeDirs(CACHE_PHOTO_PATH);
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		// True when the folder already exists or was created; false when creation fails, for
		// example when a plain file already has that path.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 读取 assets 中的文本文件（UTF-8），读取失败时返回 null
	 */
	public static String getContentFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return new String(IoUtils.toByteArray(in), "UTF-8");
			} finally {
				// Closed in finally so the stream is released even when reading fails.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
