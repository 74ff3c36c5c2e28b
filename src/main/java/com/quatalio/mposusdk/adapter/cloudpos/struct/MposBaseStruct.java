/*
 * Gives struct subclasses a shallow Object clone and a reflective toString that prints fields as
 * SimpleName[name=value,...]. toString walks from the concrete class up through its superclasses,
 * stopping before this base class, and formats every declared field of each class in that order,
 * with byte and byte[] values in hex.
 */
package com.quatalio.mposusdk.adapter.cloudpos.struct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class MposBaseStruct implements Cloneable {

    /**
     * Returns super.clone(), a field-by-field copy, so array fields in the copy still point at the
     * same arrays as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(getClass().getSimpleName());
        stringBuffer.append("[");

        List<Class> classList = new ArrayList<>();
        Class cls = getClass();
        // Collects the concrete class first and then each superclass, so subclass fields print
        // before inherited ones, and MposBaseStruct itself and Object are never reached.
        while (cls != MposBaseStruct.class) {
            classList.add(cls);
            cls = cls.getSuperclass();
        }

        for (int i = 0; i < classList.size(); i++) {
            // getDeclaredFields includes static and private fields, and the private ones become
            // readable through the setAccessible call below.
            Field[] fields = classList.get(i).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    stringBuffer.append(field.getName()).append("=");
                    Class type = field.getType();
                    if (type == byte.class) {
                        byte value = field.getByte(this);
                        // Masking with 0xff stops sign extension, so a byte of -1 prints as 0xff
                        // rather than 0xffffffff.
                        stringBuffer.append("0x").append(Integer.toHexString(value & 0xff));
                    } else if (type == byte[].class) {
                        byte[] value = (byte[]) field.get(this);
                        stringBuffer.append("0x(").append(MposBytesUtil.bytes2HexString(value)).append(")");
                    } else if (type == int.class) {
                        int value = field.getInt(this);
                        stringBuffer.append(Integer.toString(value));
                    } else if (type == short.class) {
                        short value = field.getShort(this);
                        stringBuffer.append(Integer.toString(value));
                    } else if (type == boolean.class) {
                        boolean value = field.getBoolean(this);
                        stringBuffer.append(Boolean.toString(value));
                    } else {
                        // A null reference field prints as "null".
                        stringBuffer.append(String.valueOf(field.get(this)));
                    }
                    stringBuffer.append(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Drops the trailing comma; with no fields at all there is none.
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
