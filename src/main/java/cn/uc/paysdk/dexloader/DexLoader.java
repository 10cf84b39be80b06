/*
 * Copies an encoded entry.xml and the module jars from the app's assets into files/UCPaySDK/jars,
 * loads each module with DexClassLoader and maps command codes to the IDispatcher objects the
 * modules expose. createDispatchers drives the whole flow. It first calls init to build the paths,
 * then prepareConfig, which either wipes and re-extracts everything or only reparses the xml.
 * Finally it loads each entry class, checks its odex and calls getInstance. The maps and the
 * loaded flag are shared by these steps and cleared by reset. On failure, retryCreate wipes the
 * extracted files and retries once per instance.
 */
package cn.uc.paysdk.dexloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.resource.ResourceHelper;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.util.OdexValidator;
import cn.uc.paysdk.util.SdkEnv;
import cn.uc.paysdk.util.SdkLog;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.log.Logger;

import dalvik.system.DexClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader {

	private static final String LOG_TAG = "DexLoader";

	/** jars在asset下的子目录 */
	private static final String JARS_DIR_NAME = "jars";

	/** apk目录名 */
	private static final String APK_DIR_NAME = "apk";

	/** SDK目录名 */
	private static final String SDK_DIR_NAME = "UCPaySDK";

	/** odex 目录名 */
	private static final String ODEX_DIR_NAME = "odex";

	/**
	 * entry.xml文件名
	 **/
	private static final String ENTRY_XML_NAME = "entry.xml";

	/**
	 * 释放xml配置文件所需要的最小可用存储(MB)
	 */
	private static final int REQUIRED_SPACE_MB = 1;

	/**
	 * jar，apk释放到应用files目录下的UCPaySDK/jars目录
	 */
	private String jarPath;

	/**
	 * odex释放到应用files目录下的UCPaySDK/jars/odex目录
	 */
	private String odexDir;

	/**
	 * jar asset资源所在的UCPaySDK/jars/目录
	 */
	private String assetJarDir;

	/**
	 * xml路径
	 */
	private String xmlPath;

	/**
	 * 命令字与模块coreName的映射 HashMap<Commands, String> 命令字-模块coreName
	 */
	private HashMap<Commands, String> commandNames = null;

	/**
	 * 模块coreName与模块入口类的映射
	 */
	private LinkedHashMap<String, JarConfigParser.JarEntry> entries = null;

	/**
	 * 模块coreName与dispatchers的映射 HashMap<String, IDispatcher>
	 * coreName-dispatcherInstance
	 */
	private HashMap<String, IDispatcher> dispatchers = null;

	/**
	 * 成功会map不为null 命令字与IDispatcher的映射 HashMap<Commands, IDispatcher>
	 * 命令字-dispatcherInstance
	 */
	private HashMap<Commands, IDispatcher> commandDispatchers = null;

	private Context context = null;

	/**
	 * Singleton holder, read and written only inside the synchronized getInstance and release.
	 */
	private static DexLoader instance = null;

	/**
	 * 动态加载出错后的重试次数，最多重试1次
	 */
	private int retryCount = 0;

	/**
	 * 释放jar所需的最小可用存储(MB)，默认为2
	 */
	private int requiredSpaceMb = 2;

	/**
	 * 模块释放与加载
	 */
	private boolean loaded = false;

	/**
	 * context.getAssets()，减少函数内部频繁调用
	 */
	private AssetManager assets = null;

	/**
	 * The constructor calls init, so if CommonVars.context is still null here the paths stay null
	 * until a later createDispatchers call runs init again.
	 */
	public static synchronized DexLoader getInstance() {
		if (instance == null) {
			instance = new DexLoader();
		}
		return instance;
	}

	/**
	 * 调用DexLoader时,一旦不需要使用其中的dispatcher,请调用该函数清理资源
	 */
	public static synchronized void release() {
		// reset drops the maps and the loaded flag but leaves the extracted files on disk;
		// clearing instance makes the next getInstance start with retryCount back at 0.
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}

	private DexLoader() {
		retryCount = 0;
		init();
	}

	/**
	 * Set by clearResources once files have been wiped, and passed to OdexValidator.validate for
	 * every odex checked afterwards; nothing in this class sets it back to false.
	 */
	private boolean needsRevalidate = false;

	/**
	 * dex加载器初始化
	 */
	public boolean init() {
		if (CommonVars.context != null) {
			context = CommonVars.context.getApplicationContext();
			this.assets = context.getAssets();
			this.odexDir = context.getFilesDir() + File.separator + SDK_DIR_NAME
					+ File.separator + JARS_DIR_NAME + File.separator
					+ ODEX_DIR_NAME;
			File file = new File(this.odexDir);
			if (!file.exists()) {
				// mkdirs also creates the parent UCPaySDK/jars directory, which releaseXml and
				// releaseJars need before they can create files there.
				file.mkdirs();
			}

			this.assetJarDir = SDK_DIR_NAME + File.separator + JARS_DIR_NAME
					+ File.separator;
			SdkLog.debug(LOG_TAG, "init");
			return true;
		} else {
			SdkLog.debug(LOG_TAG, "noinit");
			return false;
		}
	}

	private void setJarPath() {
		// 两种情况都把jar包和apk包放到/data/data/应用包名/files/UCPaySDK/jars目录里面，只是日志不同
		if (TextUtils.isEmpty(ResourceHelper.getReleasedPath())) {
			jarPath = context.getFilesDir().getAbsolutePath() + File.separator
					+ SDK_DIR_NAME + File.separator + JARS_DIR_NAME;
			SdkLog.debug("setJarPath", "使用目录jar->" + jarPath);
		} else {
			jarPath = context.getFilesDir().getAbsolutePath() + File.separator
					+ SDK_DIR_NAME + File.separator + JARS_DIR_NAME;
			
			SdkLog.debug("setJarPath", "使用资源目录jar->" + jarPath);
		}

	}

	/**
	 * 清除已经释放的jarpath目录和odex目录下面的内容
	 */
	private void clearResources(boolean isDynamicSo) {

		SdkLog.debug("clearRexData", "资源需要重置");
		// Emptying the released path makes needsXmlRelease treat a missing xml as a first run
		// rather than as damaged resources.
		ResourceHelper.setReleasedPath("");
		// 清除已经释放的jar
		setJarPath();
		updateXmlPath();
		File jarFile = new File(jarPath);
		if (jarFile != null) {
			if (jarFile.exists()) {// 路径存在
				File[] listJarFile = jarFile.listFiles();
				if (listJarFile != null) {
					// Only plain files are deleted; the odex subdirectory is skipped here and
					// emptied by the second loop below.
					for (File file : listJarFile) {
						if (file.isFile()) {
							file.delete();
						}
					}
				}
			} else {// 路径不存在
				jarFile.mkdirs();
			}
		}

		// 清除已生成的odex文件
		File odexDirFile = new File(this.odexDir);
		if (odexDirFile != null) {
			if (odexDirFile.exists()) {// dex路径存在
				File[] files = odexDirFile.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.isFile()) {
							file.delete();
						}
					}
				}
			} else {// dex路径不存在
				odexDirFile.mkdirs();
			}
		}
		// Makes every odex produced after this wipe go through OdexValidator with the revalidate
		// flag.
		needsRevalidate = true;
	}

	/**
	 * 解析XML
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private boolean parseConfig() throws IOException, XmlPullParserException {
		// minspace from the xml replaces requiredSpaceMb, or the parser's default of 2 if the
		// attribute is absent. Failures only show up as exceptions.
		// 解析XML
		JarConfigParser parser = new JarConfigParser();
		parser.parse(xmlPath);
		// When readXmlContent yields null, the parser leaves these maps empty rather than
		// throwing, so no module gets loaded.
		commandNames = parser.getCommandNames();
		entries = parser.getEntries();
		requiredSpaceMb = parser.getMinSpaceMb();
		return true;
	}

	/**
	 * 判断是否需要重新释放entry.xml及模块jar包：
	 * xml不存在、为空或版本低于当前版本时需要重新释放。
	 */
	private boolean needsXmlRelease() {
		boolean result = false;
		File xml = new File(xmlPath);
		if (!xml.exists() || xml.length() == 0) {
			result = true;
		}
		if (!result) {
			try {
				// 存在entry.xml文件，需要检验版本号高低
				JarConfigParser parser = new JarConfigParser();
				parser.parse(xmlPath);
				String old_xml_ver = parser.getVersion();
				SdkLog.debug("needResetUI", "xml_ver:" + old_xml_ver
						+ " dexloader_ver:7.0.1.4 ");

				if (VersionUtil.versionCompare(old_xml_ver, "7.0.1.4") < 0) {
					result = true;
				}
			} catch (XmlPullParserException e) {
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				SdkLog.error("needResetUI", "entry.xml文件XML解析错误!");
			} catch (Throwable t) {
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				SdkLog.error("needResetUI", "entry.xml文件XML读取错误!");
			}
		} else {
			// A missing or empty xml always returns true; this branch only chooses which message
			// to log.
			if (TextUtils.isEmpty(ResourceHelper.getReleasedPath())) {
				SdkLog.debug("needResetUI", "没有进行过资源释放");
			} else {
				// 已经释放了资源文件,但是xml都没有,无法做对应校验,需要重置资源
				result = true;
				SdkLog.error("needResetUI", "已释放的资源文件中缺少entry.xml文件");
			}
		}
		return result;
	}

	/**
	 * 释放XML
	 */
	private boolean releaseXml() {
		SdkLog.debug("releaseXml", "==releaseXML==");
		boolean result = true;
		if (SdkEnv.hasFreeSpace(CommonVars.context, REQUIRED_SPACE_MB)) {
			int byteread = 0;
			byte[] buffer = new byte[1024];
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				// 找到asset中的entry.xml
				inputStream = assets.open(assetJarDir
						+ ENTRY_XML_NAME);
				// 释放entry.xml到Jar包路径下
				File xmlFile = new File(xmlPath);
				// createNewFile throws if jarPath does not exist, which is why clearResources
				// creates that directory first.
				xmlFile.createNewFile();

				fos = new FileOutputStream(xmlFile);
				// The loop stops at end of stream, when read returns -1, and also on a zero-length
				// read.
				while ((byteread = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, byteread);
				}
				inputStream.close();
				fos.close();
			} catch (IOException e) {
				result = false;
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				SdkLog.error("releaseXml", "读取entry.xml配置文件失败!");
			} catch (RuntimeException e) {
				result = false;
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				e.printStackTrace();
			} finally {
				closeQuietly(inputStream);
				closeQuietly(fos);
			}
		} else {
			result = false;
			Logger.markError("init", "init.module_no_space", CommonVars.GAME_ID);
			SdkLog.warn("releaseXml", "内存不足，释放xml配置文件失败!");
		}
		return result;
	}

	/**
	 * 关闭流, 忽略关闭时的异常
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * jar包配置文件所在路径
	 */
	private void updateXmlPath() {
		// Depends on jarPath having been set by setJarPath first; if jarPath is null the path
		// becomes "null/entry.xml".
		xmlPath = jarPath + File.separator + ENTRY_XML_NAME;
	}

	/**
	 * 配置文件解析
	 */
	private boolean prepareConfig() throws IOException, XmlPullParserException {
		// The order on the release path is clear, then xml, then parse, then jars. It is fixed
		// because releaseJars takes the jar list from entries and the free-space limit from the
		// minspace value that parseConfig reads. On the reparse-only path the jars are assumed to
		// be on disk already.
		boolean result = false;
		// 配置文件路径
		updateXmlPath();
		// 是否需要释放xml
		boolean needsReleaseXml = needsXmlRelease();
		if (needsReleaseXml) {
			// 先清除已存在的所有资源文件夹下的文件
			clearResources(false);
			// 1.释放xml文件
			result = releaseXml();
			if (!result)
				return result;
			// 2.解析配置文件
			result = parseConfig();
			if (!result)
				return result;
			// 3.释放模块jars和apk
			result = releaseJars();
			return result;
		} else {
			// 只需解析xml配置文件即可
			result = parseConfig();
		}
		return result;
	}

	/**
	 * 释放模块JAR包
	 */
	private boolean releaseJars() {
		// Checks free space once for all jars, then copies each entryJar in xml order, since
		// entries is a LinkedHashMap. The first failure breaks the loop and leaves the jars
		// already copied on disk.
		SdkLog.debug("releaseJar", "==releaseJar==");
		boolean releaseStatus = true;
		if (SdkEnv.hasFreeSpace(CommonVars.context, requiredSpaceMb)) {
			for (String coreName : entries.keySet()) {
				String jarName = entries.get(coreName).entryJar;
				int byteread = 0;
				byte[] buffer = new byte[1024];
				InputStream inputStream = null;
				FileOutputStream fos = null;
				// 寻找资源Jar包文件
				try {
					String assetJar = assetJarDir + jarName;
					// 找到对应的Jar包
					inputStream = assets.open(assetJar);
					// 释放这个Jar包到Jar包路径下
					File jarFile = new File(jarPath + File.separator + jarName);
					jarFile.createNewFile();
					fos = new FileOutputStream(jarFile);
					while ((byteread = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, byteread);
					}
					inputStream.close();
					fos.close();
				} catch (IOException e) {
					releaseStatus = false;
					Logger.markError("init", "init.module_file_no_exist",
							CommonVars.GAME_ID);
					SdkLog.error("releaseJar", "找不到对应的Jar包,释放失败");
					break;
				} catch (RuntimeException e) {
					releaseStatus = false;
					Logger.markError("init",
							"init.module_release_failed",
							CommonVars.GAME_ID);
					e.printStackTrace();
					break;
				} finally {
					closeQuietly(inputStream);
					closeQuietly(fos);
				}
			}
		} else {
			releaseStatus = false;
			Logger.markError("init", "init.module_no_space", CommonVars.GAME_ID);
			SdkLog.warn("releaseJar", String.format("内存不足%dm，释放jar失败", requiredSpaceMb));
		}
		return releaseStatus;
	}

	public ClassLoader createDexClassLoader(String dexPath, String optimizedDir,
			String librarySearchPath, ClassLoader parent) {
		return new DexClassLoader(dexPath, optimizedDir, librarySearchPath,
				parent);
	}

	/**
	 * 工厂方法,创建命令字与dispatcher的映射
	 */
	@SuppressLint("NewApi")
	public Map<Commands, IDispatcher> createDispatchers() {

		SdkLog.debug("creator", "==creator==");
		// 如果Dexloader已经加载了模块 直接返回已有的映射
		if (loaded && commandDispatchers != null) {
			SdkLog.debug("creator", "jar包已经加载成功");
			return commandDispatchers;
		}

		if (!init()) {
			SdkLog.warn(LOG_TAG, "DexLoader初始化失败");
			return null;
		} else {
			SdkLog.debug(LOG_TAG, "DexLoader初始化成功");
		}

		// Drops maps from any earlier attempt so a partial earlier load cannot leak into this one.
		reset();
		commandDispatchers = new HashMap<Commands, IDispatcher>();
		setJarPath();
		IDispatcher dispatcher = null;
		ClassLoader parentLoader = null;
		Class<?> clazz = null;
		File odexFile = null;
		try {
			if (prepareConfig()) {
				dispatchers = new HashMap<String, IDispatcher>();
				Iterator<String> iter = entries.keySet().iterator();
				while (iter.hasNext()) {
					String coreName = iter.next();
					JarConfigParser.JarEntry jarEntry = entries.get(coreName);
					String entryClass = jarEntry.entryClass;
					String entryjar = jarEntry.entryJar;
					// Example: entryjar pay.jar gives odex pay.dex and apk pay.apk; entryjar
					// pay.apk gives odex pay.dex and leaves the apk name as pay.apk.
					String odexName = entryjar.replace(".jar", ".dex").replace(
							".apk", ".dex");
					String apkName = entryjar.replace(".jar", ".apk");

					SdkLog.debug("creator", "entryClass:" + entryClass + " entryjar:"
							+ entryjar + " coreName:" + coreName + " ");
					if (parentLoader == null) {
						parentLoader = context.getClassLoader();
					}

					// Each module's loader is parented on the previous module's loader, starting
					// from the app's class loader. As a result a later entry in the xml can
					// resolve classes from earlier ones, but not the other way round.
					parentLoader = createDexClassLoader(jarPath + File.separator
							+ entryjar, odexDir, null, parentLoader);

					clazz = parentLoader.loadClass(entryClass);
					// 没有异常发生的话，校验已生成的odex
					odexFile = new File(odexDir + File.separator + odexName);
					// length() is 0 for a missing file, so validation runs only when a non-empty
					// odex exists; a failed check leaves the loop at once and goes to retryCreate.
					if (odexFile.length() > 0) {
						if (!OdexValidator.validate(
								odexDir + File.separator + odexName, coreName,
								needsRevalidate)) {
							Logger.markError("init", "init.module_md5_error", CommonVars.GAME_ID);
							SdkLog.error("creator",
									"validate odex maybe modify or load occur error!");
							return retryCreate();
						}
					} 
					// Overwritten on every iteration, so after the loop it holds the apk path of
					// the last entry.
					ResourceHelper.setApkPath(jarPath + File.separator + apkName);
					// The entry class must have a public static no-argument getInstance; a result
					// that is not an IDispatcher throws ClassCastException, which the final
					// Throwable catch turns into a retry.
					dispatcher = (IDispatcher) clazz.getMethod("getInstance")
							.invoke(null);
					dispatchers.put(coreName, dispatcher);
				}

				// Every command must name a coreName that was loaded; otherwise
				// ClassNotFoundException triggers a retry, while a null dispatcher is skipped
				// silently.
				for (Commands c : commandNames.keySet()) {
					String dispatcherName = commandNames.get(c);
					if (dispatchers.containsKey(dispatcherName)) {
						dispatcher = dispatchers.get(dispatcherName);
						if (dispatcher != null)
							commandDispatchers.put(c, dispatcher);
					} else
						throw new ClassNotFoundException();
				}

				// Registration happens only once the command map is complete, so each module
				// receives the full map of commands to dispatchers.
				for (String coreName : dispatchers.keySet()) {
					dispatchers.get(coreName).register(context,
							"7.0.1.4", SdkListener.getSdkListener(),
							commandDispatchers);
				}
				// Set only after every dispatcher has registered; getDispatcher returns null until
				// then.
				loaded = true;
			} else {
				return null;
			}
		} catch (ClassNotFoundException e) {
			Logger.markError("init", "init.module_not_find_entry", CommonVars.GAME_ID);
			SdkLog.error("creator", 5021, "找不到对应jar包入口类");
			loaded = false;
			return retryCreate();
		} catch (IllegalAccessException e) {
			Logger.markError("init",
					"init.module_instance_failure",
					CommonVars.GAME_ID);
			SdkLog.error("creator", 5022, "创建jar入口类实例失败");
			loaded = false;
			return retryCreate();
		} catch (IOException e) {
			Logger.markError("init", "init.module_file_no_exist",
					CommonVars.GAME_ID);
			SdkLog.error("creator", 5022, e.getMessage());
			loaded = false;
			return retryCreate();
		} catch (XmlPullParserException e) {
			Logger.markError("init",
					"init.module_xml_parse_error",
					CommonVars.GAME_ID);
			SdkLog.error("creator", 5022, e.getMessage());
			loaded = false;
			return retryCreate();
		} catch (InvocationTargetException e) {
			SdkLog.error("creator", 5023, "入口类实例化错误,配置文件错误?");
			loaded = false;
			return retryCreate();
		} catch (NoSuchMethodException e) {
			Logger.markError("init",
					"init.module_not_find_entry",
					CommonVars.GAME_ID);
			SdkLog.error("creator", 5024, "找不到入口实例方法 getInstance()");
			loaded = false;
			return retryCreate();
		} catch (Throwable t) {
			t.printStackTrace();
			loaded = false;
			return retryCreate();
		}

		return commandDispatchers;

	}

	/**
	 * The wipe deletes entry.xml and empties the released path, so on the next attempt
	 * needsXmlRelease returns true and everything is extracted again. retryCount goes from 0 to 1
	 * on the first failure, and a second failure returns null.
	 */
	private Map<Commands, IDispatcher> retryCreate() {

		reset();
		clearResources(false);
		if (retryCount < 1) {
			retryCount++;
			return createDispatchers();
		}

		SdkLog.error("reCreate", 5025, String.format("达到最大动态加载重试次数：%s,异常停止",
				retryCount));
		return null;
	}

	/**
	 * Leaves entries and commandNames in place and deletes no files.
	 */
	private void reset() {
		loaded = false;
		if (dispatchers != null) {
			dispatchers.clear();
			dispatchers = null;
		}
		if (commandDispatchers != null) {
			commandDispatchers.clear();
			commandDispatchers = null;
		}

		SdkLog.debug(LOG_TAG, "重置Dexloader(重置内部变量而不重新release jar包)!");
	}

	public IDispatcher getDispatcher(String name) {
		// Checks the name against entries but reads the value from dispatchers, and returns null
		// unless loading has finished.
		if (loaded && entries != null && entries.containsKey(name))
			return dispatchers.get(name);
		return null;
	}

	public IDispatcher getDispatcher(Commands cmd) {
		if (loaded && commandDispatchers != null
				&& commandDispatchers.containsKey(cmd))
			return commandDispatchers.get(cmd);
		return null;
	}

}
