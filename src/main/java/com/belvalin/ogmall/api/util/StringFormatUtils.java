package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.StringFormatBeanPropertyException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 格式化工具类。
 *
 */
public class StringFormatUtils
{
	private static final Pattern ARG_PATTERN = Pattern.compile("(\\{([a-zA-Z_]+\\w*)\\})");

	/**
	 * 格式化字符串，将字符串中多个字符串commaSeparatedSearchStrings依次替换为字符串replaceList中的对应值。
	 * 
	 * @param str
	 *            输入字符串。
	 * @param commaSeparatedSearchStrings
	 *            字符串之间使用英文半角逗号分隔的待查找字符串列表。
	 * @param replaceList
	 *            待替换字符串列表。
	 * @return 返回替换后的字符串。
	 */
	public static String format(String str, String commaSeparatedSearchStrings, String... replaceList)
	{
		if (replaceList == null || replaceList.length == 0)
		{
			return str;
		}
		String[] searchList = commaSeparatedSearchStrings.split(",");
		return StringUtils.replaceEach(str, searchList, replaceList);
	}

	/**
	 * 按照属性表达式提取字符串中的占位符，利用Bean的属性值替换占位符。
	 * 
	 * @param str
	 *            待格式化的字符串。
	 * @param bean
	 *            JavaBean对象。可为null。
	 * @return 返回处理后的字符串。
	 */
	public static String formatBeanProps(String str, Object bean)
	{
		if (bean == null)
		{
			return str;
		}
		if (StringUtils.trimToEmpty(str).isEmpty())
		{
			return str;
		}

		Matcher matcher = ARG_PATTERN.matcher(str);
		Map<String, String> replaceMap = new HashMap<String, String>();

		while (matcher.find())
		{
			try
			{
				String propertyName = matcher.group(2);
				String value = BeanUtils.getProperty(bean, propertyName);
				replaceMap.put(propertyName, value);
			}
			catch (Exception e)
			{
				throw new StringFormatBeanPropertyException(str, bean.getClass(), e);
			}
		}

		if (replaceMap.isEmpty())
		{
			return str;
		}
		else
		{
			return StringFormatUtils.formatKeyValue(str, replaceMap);
		}
	}

	/**
	 * 替换字符串中的{x}形式的占位符, x为占位符的顺序。例如：
	 *
	 * <pre>
	 *	StringFormatUtils.formatIndex("this is {0}", "a test");
	 * 	StringFormatUtils.formatIndex("this is {0}, {1}.", "a test", "hehe");
	 * 	StringFormatUtils.formatIndex("this is {0}, {1}.", "a test {0}", "hehe {1}");
	 * </pre>
	 * 
	 * @param str
	 *            待处理的字符串
	 * @param replaceList
	 *            待替换的值列表。
	 * @return 返回处理后的字符串。
	 */
	public static String formatIndex(String str, String... replaceList)
	{
		if (replaceList == null || replaceList.length == 0)
		{
			return str;
		}
		String[] searchList = new String[replaceList.length];
		for (int i = 0; i < replaceList.length; i++)
		{
			searchList[i] = "{" + i + "}";
		}
		return StringUtils.replaceEach(str, searchList, replaceList);
	}

	/**
	 * 替换字符串中的{x}形式的占位符, x为占位符的顺序。
	 * 
	 * @param str
	 *            待处理的字符串
	 * @param replaceList
	 *            待替换的值列表。
	 * @return 返回处理后的字符串。
	 */
	public static String formatIndex(String str, Collection<?> replaceList)
	{
		if (replaceList == null || replaceList.size() == 0)
		{
			return str;
		}
		String[] searchList = new String[replaceList.size()];
		for (int i = 0; i < replaceList.size(); i++)
		{
			searchList[i] = "{" + i + "}";
		}

		String[] strs = new String[replaceList.size()];
		int i = 0;
		for (Object o : replaceList)
		{
			strs[i] = String.valueOf(o);
			i++;
		}

		return StringUtils.replaceEach(str, searchList, strs);
	}

	/**
	 * 替换字符串中的{x}形式的占位符, x为占位符的顺序。
	 * 
	 * @param str
	 *            待处理的字符串
	 * @param replaceList
	 *            待替换的值列表，内部为数组或集合对象时，替换内容为其toString结果。
	 * @return 返回处理后的字符串。
	 */
	public static String formatIndex(String str, Object... replaceList)
	{
		if (replaceList == null || replaceList.length == 0)
		{
			return str;
		}
		String[] searchList = new String[replaceList.length];
		for (int i = 0; i < replaceList.length; i++)
		{
			searchList[i] = "{" + i + "}";
		}

		String[] strs = new String[replaceList.length];
		for (int i = 0; i < replaceList.length; i++)
		{
			strs[i] = String.valueOf(replaceList[i]);
		}

		return StringUtils.replaceEach(str, searchList, strs);
	}

	/**
	 * 格式化字符串，将字符串中多个键{key}依次替换为map中对应的值value。<br>
	 * 例如字符串A = 'A {a} B {b} C'。Map = {a=1, b=2}，则返回值A' = 'A 1 B 2 C'。<br>
	 * 用于格式化的字符串，键标识使用默认的分隔符{}，即将属性名用大括号括起。
	 * 
	 * @param str
	 *            输入字符串。
	 * @param replaceMap
	 *            键值对Map。键放置于字符串中{}括起来的区域里。
	 * @return 返回替换后的字符串。
	 */
	public static String formatKeyValue(String str, Map<?, ?> replaceMap)
	{
		return formatKeyValue(str, replaceMap, true);
	}

	/**
	 * 格式化字符串，将字符串中多个字符串keys依次替换为map中对应的值。
	 * 
	 * @param str
	 *            输入字符串。
	 * @param replaceMap
	 *            键值对Map。
	 * @param wrapKeyWithBrace
	 *            将Map中的键放置到大括号内。如键为'a'，则在str中查找到'{a}'将被替换为其值。
	 * @return 返回替换后的字符串。
	 */
	public static String formatKeyValue(String str, Map<?, ?> replaceMap, boolean wrapKeyWithBrace)
	{
		if (replaceMap == null || replaceMap.isEmpty())
		{
			return str;
		}
		String[] searchList = new String[replaceMap.size()];
		String[] replaceList = new String[replaceMap.size()];
		int i = 0;
		for (Map.Entry<?, ?> entry : replaceMap.entrySet())
		{
			String key = String.valueOf(entry.getKey());
			if (wrapKeyWithBrace)
			{
				key = "{" + key + "}";
			}
			searchList[i] = key;
			replaceList[i] = String.valueOf(entry.getValue());
			i++;
		}
		return StringUtils.replaceEach(str, searchList, replaceList);
	}
}
