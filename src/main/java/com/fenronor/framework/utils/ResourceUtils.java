/*
 * Static helpers that read text files from assets or raw resources, returning the content either
 * as one joined string or as a list of lines. The class also looks up the app's package name and
 * resolves resource IDs by reflection on the generated R class. The reflection lookups that take
 * no package argument read GEN_PACKAGE_NAME, so setPackageName must be called before any of them.
 */
package com.fenronor.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源操作的工具类
 *
 */
public class ResourceUtils {

    /**
     * 禁止创建工具类的实例对象
     */
    private ResourceUtils(){
        // Throwing here stops even a reflective constructor call from producing an instance.
        throw new AssertionError();
    }

    /**
     * 读取assets资源目录下的文件
     *
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 将读取到的内容一行一行的连接成一个字符串，读取失败则返回null
     */
    public static String geFileFromAssets(Context context, String fileName) {
        String fileContent = null;

        // Reading is skipped when the context is null or the name fails StringUtils.isEmpty, and
        // null is returned.
        if (context != null && !StringUtils.isEmpty(fileName)) {

            StringBuilder stringBuilder = new StringBuilder("");
            try {
                InputStreamReader inputReader = new InputStreamReader(context
                        .getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader);

                String line = "";

                // readLine strips line terminators, so lines are joined with no separator: a file
                // holding "a", newline, "b" yields "ab".
                while ((line = bufReader.readLine()) != null) {// 以每一行为单位，将文件内容读完
                    stringBuilder.append(line);// 字符串拼接
                }
                bufReader.close();

                fileContent = stringBuilder.toString();
            } catch (IOException e) {
                // On an IOException fileContent is never assigned, so the caller gets null rather
                // than partial text.
                e.printStackTrace();
            }

        }

        return fileContent;
    }

    /**
     * 读取raw里的文件
     *
     * @param context 上下文对象
     * @param rawId raw目录下对应文件的ID
     * @return 将读取到的内容一行一行的连接成一个字符串，读取失败则返回null
     */
    public static String geFileFromRaw(Context context, int rawId) {
        String fileContent = null;

        // Only the context is checked here. An unknown rawId makes openRawResource throw
        // Resources.NotFoundException, which is not an IOException, so it reaches the caller.
        if (context != null) {

            StringBuilder stringBuilder = new StringBuilder();
            try {
                InputStreamReader inputReader = new InputStreamReader(context
                        .getResources().openRawResource(rawId));
                BufferedReader bufReader = new BufferedReader(inputReader);

                String line = "";

                while ((line = bufReader.readLine()) != null) { // 以每一行为单位，将文件内容读完
                    stringBuilder.append(line);// 字符串拼接
                }
                bufReader.close();

                fileContent = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return fileContent;
    }

    /**
     * 读取assets资源目录下的文件
     *
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 将读取到的内容一行一行的添加到ArrayList<String>并返回，读取失败则返回null
     */
    public static List<String> geFileToListFromAssets(Context context, String fileName) {
        List<String> fileContent = null;

        if (context != null && !StringUtils.isEmpty(fileName)) {
            // The list is created before reading, so an empty file returns an empty list, not
            // null.
            fileContent = new ArrayList<String>();
            try {
                InputStreamReader inputReader = new InputStreamReader(context
                        .getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader);

                String line;

                while ((line = bufReader.readLine()) != null) { // 以每一行为单位，将文件内容读完
                    fileContent.add(line);// 添加到列表
                }

                bufReader.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Lines read before the failure are discarded, so a read error always returns
                // null.
                fileContent = null;
            }

        }

        return fileContent;
    }

    /**
     * 读取raw里的文件
     *
     * @param context 上下文对象
     * @param rawId raw目录下对应文件的ID
     * @return 将读取到的内容一行一行的添加到ArrayList<String>并返回，读取失败则返回null
     */
    public static List<String> geFileToListFromRaw(Context context, int rawId) {
        List<String> fileContent = null;

        if (context == null) {
            fileContent = null;
        } else {
            fileContent = new ArrayList<String>();
            try {
                InputStreamReader inputReader = new InputStreamReader(context
                        .getResources().openRawResource(rawId));
                BufferedReader bufReader = new BufferedReader(inputReader);

                String line;

                while ((line = bufReader.readLine()) != null) { // 以每一行为单位，将文件内容读完
                    fileContent.add(line);// 添加到列表
                }

                bufReader.close();

            } catch (IOException e) {
                e.printStackTrace();
                // As with the assets variant, a failed read returns null instead of a partial
                // list.
                fileContent = null;
            }

        }

        return fileContent;
    }

    /**
     * 获取当前APP的包名
     *
     * @param contex 上下文对象
     * @return 正确获取到返回包名，为获取到返回null
     */
    public static String getPackageName(Context contex) {

        String packageName = null;

        // A null context throws NullPointerException here, because the catch below only handles
        // NameNotFoundException.
        PackageManager pm = contex.getPackageManager();

        try {

            // Flags 0 requests no extra package details. Only the package name is used from the
            // result.
            PackageInfo info = pm.getPackageInfo(contex.getPackageName(), 0);

            packageName = info.packageName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Holds the fully qualified R class name, not the bare package. It stays empty until
     * setPackageName runs.
     */
    public static String GEN_PACKAGE_NAME = "";

    /**
     * 设置APP的包名，用于通过反射查找对应的R类
     * <p>
     * 例如：你的工程包名为com.android.life，在比Activity中初始化数据的时候
     * 调用ResourceUtils.setPackageName("com.android.life")方法
     *
     * @param packageName 指定的包名
     */
    public static void setPackageName(String packageName) {

        // For example, "com.android.life" is stored as "com.android.life.R".
        GEN_PACKAGE_NAME = packageName + ".R";
    }

    /**
     * 通过反射获取ID对象
     *
     * @param packageName    包名
     * @param resFileName    资源文件类型，例如：values/layout/xml等文件类型的资源
     * @param parameterName 参数的名字，对应项目里面的res资源名
     * @return 返回int类型的资源ID，出现异常则返回-1
     */
    public static int getResourceId(String packageName, String resFileName,
                                    String parameterName) {
        // -1 is the failure value for null arguments and for any reflection error.
        int ret = -1;

        if (packageName == null || resFileName == null || parameterName == null) {
            return ret;
        }

        try {
            // Nested classes use "$" in their binary name, so "com.android.life.R" and "layout"
            // give "com.android.life.R$layout".
            Class<?> resClass = Class.forName(packageName + "$" + resFileName);

            Field field = resClass.getField(parameterName);

            // A static field ignores the instance argument, but newInstance still runs. If it
            // fails, the catch below returns -1.
            Object value = field.get(resClass.newInstance());

            // The value is parsed through its string form, so an Integer 42 becomes "42" and then
            // 42.
            ret = Integer.parseInt(value.toString());
        } catch (Exception e) {
            // A missing class, a missing field or a non-numeric value all leave ret at -1.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取当前APP的资源ID
     *
     * @param resFileName    资源文件类型，例如：values/layout/xml等文件类型的资源
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceId(String resFileName, String parameterName) {

        // The three-argument null check does not catch the empty default of GEN_PACKAGE_NAME, so
        // setPackageName must be called first.
        return getResourceId(GEN_PACKAGE_NAME, resFileName, parameterName);
    }

    /**
     * 获取id类型的资源ID
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceId(String parameterName) {

        // "id" selects the R$id class, so a view named "title" resolves to the field R$id.title.
        return getResourceId("id", parameterName);
    }

    /**
     * 获取array文件的ID
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceArrayId(String parameterName) {

        return getResourceId("array", parameterName);
    }

    /**
     * 获取color颜色的文件的ID
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceColorId(String parameterName) {

        return getResourceId("color", parameterName);
    }

    /**
     * 获取drawable的图片id
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceDrawableId(String parameterName) {

        return getResourceId("drawable", parameterName);
    }

    /**
     * 获取layout文件的ID
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceLayoutId(String parameterName) {

        return getResourceId("layout", parameterName);
    }

    /**
     * 获取string文件的ID
     *
     * @param parameterName 参数的名字，对应项目里面的res资源名
     */
    public static int getResourceStringId(String parameterName) {

        // Resolves through R$string. For example, "app_name" reads the field app_name of that
        // class.
        return getResourceId("string", parameterName);
    }
}
