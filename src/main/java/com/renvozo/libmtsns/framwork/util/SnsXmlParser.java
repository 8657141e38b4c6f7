/*
 * Reads a platform XML file and turns each qualifying start tag into a PlatformConfig subclass by
 * reflection. loadConfigs opens the file and walks its events, and parseConfig handles each start
 * tag. parseConfig builds a class name from the package name, the tag name and the Name attribute,
 * instantiates that class, then calls one setter per attribute. Primitive setter arguments are
 * first converted from text by convertValue. A missing package, class, field or setter raises the
 * unchecked ParseXmlException, which loadConfigs does not catch.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.PackageUtils;
import unnamed.ReflectUtils;

/**
 *
 * 解析生成 Sns,Api 配置项的辅助类
 */

public class SnsXmlParser {

    /**
     * When empty, the assets file ShareSDK.xml is read instead.
     */
    private static String xmlPath;

    /**
     * 读取 ShareSDK.xml (或指定路径) 中的平台配置
     */
    public static List<PlatformConfig> loadConfigs(Context activity) {
        List<PlatformConfig> datas = new ArrayList<>();
        // A null context gives an empty list rather than an error.
        if(activity==null)
            return datas;

        String lPackName = PackageUtils.getPackageName();
        // The package name is the prefix of every reflected class name, so parsing cannot start
        // without it.
        if (TextUtils.isEmpty(lPackName)) {
            throw new ParseXmlException("The Package Path is not set " +
                    "valid should xxx.xx.framework.i");
        }

        {
            SNSLog.log("lPackName:"+lPackName);
        }
        InputStream inputStream = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = parserFactory.newPullParser();
            try {
                // A path with the "file:" prefix is read from the file system through its URI
                // path; any other non-empty path is opened as an asset.
                if(TextUtils.isEmpty(xmlPath)){
                    inputStream = activity.getAssets().open("ShareSDK.xml");
                } else {
                    if(xmlPath.startsWith("file:")){
                        String filePath = Uri.parse(xmlPath).getPath();
                        inputStream = new FileInputStream(filePath);
                    } else {
                        inputStream = activity.getAssets().open(xmlPath);
                    }
                }
                xmlParser.setInput(inputStream, "UTF-8");
                // Every start tag at any depth goes to parseConfig, and only non-null results are
                // kept.
                for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser
                        .next()) {
                    {
                        SNSLog.log("eventType:"+evtType);
                    }
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            PlatformConfig data = parseConfig(lPackName, xmlParser);
                            if (null != data) {
                                datas.add(data);
                            }
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            break;
                    }
                }
            } catch (IOException e) {
                // IO failures are only printed, so the configs parsed so far are still returned.
                e.printStackTrace();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return datas;
    }

    public static PlatformConfig parseConfig(String pkname, XmlPullParser xmlParser) {
        PlatformConfig data;
        String name = xmlParser.getName();
        {
            SNSLog.log("START_TAG name:"+name);
        }
        // The ShareInfo root tag carries no config of its own.
        if (name.equals("ShareInfo")) {
            return null;
        }
        int attCnt = xmlParser.getAttributeCount();
        // A tag needs at least two attributes, for example Name plus one setting; otherwise it is
        // skipped.
        if (1 >= attCnt) {
            return null;
        }
        // For package "a.b", tag "Weixin" and Name="Cfg", this builds "a.b.Weixin.Cfg".
        String className = pkname + "." + name + "." + xmlParser.getAttributeValue(null, "Name");
        {
            SNSLog.log("classPath:"+className);
        }
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // 不存在配置文件代表的实体类
            e.printStackTrace();
            throw new ParseXmlException(e.getMessage()+" class not found");
        }
        try {
            data = (PlatformConfig) cls.newInstance();
            // The loop covers every attribute, Name included, so each one needs both a field and a
            // matching setter.
            for (int i = 0; i < attCnt; i++) {
                Object obj = xmlParser.getAttributeValue(i);
                String attName = xmlParser.getAttributeName(i);
                // The setter name uses the attribute name as written, so UserInterval maps to
                // setUserInterval.
                String method = "set" + attName;

                Field field = ReflectUtils.findField(data,attName);
                if(field==null)
                {
                    throw new ParseXmlException("The class:" + className+ " has not exist the field-->" + attName);
                }

                Class<?> classType = field.getType();

                // Only primitive fields are converted. Other field types receive the raw attribute
                // string.
                if (classType.isPrimitive()) {
                    obj = convertValue((String) obj, classType);
                }

                //反射调用对应的Config 类的赋值

                if(ReflectUtils.isInvokeFailed(ReflectUtils.invokeMethod(data,method,
                        new Class[]{classType},new Object[]{obj})))
                {
                    throw new ParseXmlException("The class:" + className
                            + " has not exist the method-->" + method);
                }
            }
        } catch (InstantiationException e) {
            // Instantiation or access failures are logged and return null, so loadConfigs just
            // skips that tag.
            e.printStackTrace();
            Log.e("SnsXmlParser", e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("SnsXmlParser", e.getMessage());
            return null;
        }
        return data;
    }

    /**
     * XML 配置属性值类型转换
     */
    public static Object convertValue(String pvalue, Class<?> ptype) {
        // Covers int, float, long, double, byte and short. Any other type, such as boolean, or
        // text that does not parse returns null. For example, "20" with int.class gives Integer
        // 20.
        Object obj = null;
        {
            SNSLog.log("value:"+pvalue+" type:"+ptype.getSimpleName());
        }
        try {

            if (ptype.equals(int.class)) {
                obj = Integer.valueOf(pvalue);
            } else if (ptype.equals(float.class)) {
                obj = Float.valueOf(pvalue);
            } else if (ptype.equals(long.class)) {
                obj = Long.valueOf(pvalue);
            } else if (ptype.equals(double.class)) {
                obj = Double.valueOf(pvalue);
            } else if(ptype.equals(byte.class)){
                obj = Byte.valueOf(pvalue);
            } else if(ptype.equals(short.class)){
                obj = Short.valueOf(pvalue);
            }
        }catch(NumberFormatException ne){
            ne.printStackTrace();
        }
        return obj;
    }


    /**
     * Unchecked, so it passes through loadConfigs to the caller.
     */
    public static class ParseXmlException extends RuntimeException {
        private static final long serialVersionUID = -7325572783098897364L;

        public ParseXmlException(String msg) {
            super(msg);
        }

        public ParseXmlException(String msg, Throwable throwable) {
            super(msg, throwable);
        }

        public ParseXmlException(Throwable throwable) {
            super(throwable);
        }

    }

}
