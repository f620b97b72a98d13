package com.seldato.jlib.tool;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class MResource {

    /**
     * @param type 资源类型,如"array"
     * @param name 资源名,如"address_city_110000"
     * @return 资源id,找不到时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
