// Stand-in for com.vise.baseble.common.PropertyType (ViseBle library): what a bound GATT channel is for.
package com.vise.baseble.common;

public enum PropertyType {
    PROPERTY_READ, PROPERTY_WRITE, PROPERTY_NOTIFY
}
