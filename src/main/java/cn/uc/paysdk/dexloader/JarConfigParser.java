/*
 * Reads an entry.xml file, decodes its bytes to text and pulls out the version, the minimum free
 * space, a map of command codes to module names, and each module's entry class and jar. parse
 * fills the fields that the getters return, so the getters must be called after parse; before that
 * they give null, with minSpaceMb at 2. A second parse call replaces both maps with new ones.
 */
package cn.uc.paysdk.dexloader;

import android.text.TextUtils;

import cn.uc.paysdk.common.security.Base64DecoderException;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.face.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JarConfigParser {

	private static final String TAG = "JarEntryParser" ;

	/**
	 * One instance per entry element, stored under that element's name attribute.
	 */
	public static class JarEntry {

		/**
		 * 入口类名
		 */
		public String entryClass;

		/**
		 * Jar 包文件名
		 */
		public String entryJar;

	}

	private static final String TAG_PROJECT = "project";
	private static final String ATTR_VERSION = "ve";
	private static final String ATTR_MIN_SPACE="minspace";
	private static final String TAG_JAR_API = "jarApi";
	private static final String ATTR_NAME = "name";
	/**
	 * A jarApi element's entry attribute must equal some entry element's name, or DexLoader cannot
	 * find a dispatcher for that command.
	 */
	private static final String ATTR_JAR_API_ENTRY = "entry";
	private static final String TAG_ENTRY = "entry";
	private static final String ATTR_ENTRY_NAME = "name";
	private static final String ATTR_ENTRY_CLASS = "entryclass";
	private static final String ATTR_ENTRY_JAR = "entryjar";
	private String version; // xml 版本号

	/**
	 * @descrption 最小存储级别, 单位是MB
	 */
	private int minSpaceMb  = 2;

	/**
	 * 命令字与模块coreName的映射 HashMap<Commands, String> 命令字-模块coreName
	 */
	private HashMap<Commands, String> commandNames;

	/**
	 * 模块coreName与模块入口类的映射
	 */
	private LinkedHashMap<String, JarEntry> entries;

	/**
	 * 执行解析
	 * 
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	public void parse(String xmlPath) throws IOException, XmlPullParserException {

		if (TextUtils.isEmpty(xmlPath)) {
			return;
		}

		commandNames = new HashMap<Commands, String>();
		entries = new LinkedHashMap<String, JarEntry>();

		final String xmlContent = readXmlContent(xmlPath);
		if (null == xmlContent) {
			return;
		}

		int event;

		try {
			final XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			f.setValidating(false);
			final XmlPullParser xpp = f.newPullParser();

			xpp.setInput(new StringReader(xmlContent));

			// Starting at -1 skips handling on the first pass; next() then moves from the start of
			// the document to the first tag.
			event = -1;
			while (event != XmlPullParser.END_DOCUMENT) {

				if (event == XmlPullParser.START_TAG) {
					final String name = xpp.getName();
					if (TAG_PROJECT.equals(name)) {
						final String ve = xpp.getAttributeValue(null,
								ATTR_VERSION);
						String minSpaceStr = xpp.getAttributeValue(null,ATTR_MIN_SPACE);
						if(minSpaceStr != null){
							minSpaceMb = Integer.parseInt(minSpaceStr);
						}
						this.version = ve;
					} else if (TAG_JAR_API.equals(name)) {
						final String commands = xpp.getAttributeValue(null,
								ATTR_NAME);
						final String coreName = xpp.getAttributeValue(null,
								ATTR_JAR_API_ENTRY);
						// Unknown command names are dropped; a repeated command keeps the last
						// module named for it.
						if (Commands.getCommand(commands) != null)
							commandNames.put(Commands.getCommand(commands),
									coreName);
					} else if (TAG_ENTRY.equals(name)) {
						final JarEntry entry = new JarEntry();
						final String coreName = xpp.getAttributeValue(null,
								ATTR_ENTRY_NAME); // same with tag jarapi.entry
						final String entryClass = xpp.getAttributeValue(null,
								ATTR_ENTRY_CLASS);
						final String entryJar = xpp.getAttributeValue(null,
								ATTR_ENTRY_JAR);
						entry.entryClass = entryClass;
						entry.entryJar = entryJar;
						// A repeated name replaces the earlier entry but keeps its original
						// position in the iteration order.
						entries.put(coreName, entry);
					}
				}

				event = xpp.next();
			}

		} catch (IOException e) {
			// Rethrown with a fixed message and without the cause.
			throw new IOException("读取Jar配置文件出错");
		} catch (XmlPullParserException e) {
			throw new XmlPullParserException("解析Jar配置文件出错");
		}

	}

	public int getMinSpaceMb() {
		return minSpaceMb;
	}

	/**
	 * 读取XML内容
	 * 
	 * @param xmlPath xml配置文件路径
	 */
	private String readXmlContent(String xmlPath) throws IOException {
		try {			
			return new String(NativeApi.decode(StreamUtil.toByteArray(new FileInputStream(new File(xmlPath)))));
		}catch (FileNotFoundException e) {
			throw new IOException("找不到XML文件或文件不可读");
		}catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}catch (NullPointerException e) {
			throw new IOException("NativeApi.decode失败，请检查");
		}catch (Throwable e) {
			try {
				return SecurityUtil.decryptM9ByClientKey(StreamUtil.toByteArray(new FileInputStream(new File(xmlPath))));
			}catch (Base64DecoderException e1) {
				e1.printStackTrace();
				return null;
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		}
	}

	public HashMap<Commands, String> getCommandNames() {
		return commandNames;
	}

	public LinkedHashMap<String, JarEntry> getEntries() {
		return entries;
	}

	public String getVersion() {
		return version;
	}

}
