package com.seldato.blood.utils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @description:  json 相关的解析类,分别用于解析json为Java对象,json数组  // json解析工具
 */
public class GsonUtils {
    /**
     * The Gson is built when create() first touches this holder, and JVM class initialisation
     * makes it a single shared instance.
     */
    private static class GsonHolder {
        private static Gson gson;

        static {
            gson = new Gson();
        }
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    /**
     * 将json字符串序列化成java对象
     *
     * @param json     json字符串
     * @param classOfT 返回的对象类型
     * @return 返回的java对象
     * @throws JsonIOException
     * @throws JsonSyntaxException
     */
    public static <T> T fromJson(String json, Class<T> classOfT)
            throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, classOfT);
    }

    /**
     * 将json字符串序列化成java对象
     *
     * @param json     json字符串
     * @param typeOfTT 返回的对象类型的type
     * @return 返回的java对象
     */
    public static <T> T fromJson(String json, Type typeOfTT) {
        // Use the Type overloads for generic targets such as a list of beans, since a Class
        // argument cannot carry type arguments.
        return create().fromJson(json, typeOfTT);
    }

    /**
     * 将json字符串流序列化成java对象
     *
     * @param reader   json字符串流
     * @param typeOfTT 返回的对象类型的type
     * @return 返回的java对象
     * @throws JsonIOException
     * @throws JsonSyntaxException
     */
    public static <T> T fromJson(JsonReader reader, Type typeOfTT)
            throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, typeOfTT);
    }

    /**
     * 将json输入流读写器reader序列化成java对象
     *
     * @param reader   json输入流读写器
     * @param classOfT 对象类型
     * @return java对象
     * @throws JsonSyntaxException
     * @throws JsonIOException
     */
    public static <T> T fromJson(Reader reader, Class<T> classOfT)
            throws JsonSyntaxException, JsonIOException {
        return create().fromJson(reader, classOfT);
    }

    /**
     * 将json输入流读写器reader序列化成java对象
     *
     * @param reader   json输入流读写器
     * @param typeOfTT 返回的java对象的类型的type
     * @return java对象
     * @throws JsonSyntaxException
     * @throws JsonIOException
     */
    public static <T> T fromJson(Reader reader, Type typeOfTT)
            throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, typeOfTT);
    }

    /**
     * 将java对象转化为json对象
     *
     * @param src java对象
     * @return java对象转化的json字符串
     */
    public static String toJson(Object src) {
        // Gson writes the literal "null" for a null src and leaves out null fields by default.
        return create().toJson(src);
    }

    /**
     * 将java对象转化为json对象
     *
     * @param src
     * @param fromType 转换的类型
     * @return java对象转化的json字符串
     */
    public static String toJson(Object src, Type fromType) {
        return create().toJson(src, fromType);
    }
}
