/*
 * Gives every subclass a reflective toString of the form Name[field=value,...]. It lists each
 * declared field of the runtime class and of each parent class up to, but not including,
 * BaseStruct. Subclass fields come before parent fields; the order within one class follows
 * getDeclaredFields, which Java does not fix.
 */
package com.obtatec.m3sdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseStruct implements Cloneable {

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer(getClass().getSimpleName());
        b.append("[");
        List<Class<?>> claList = new ArrayList<>();
        Class<?> c = getClass();
        // For a plain BaseStruct this loop runs zero times, and no fields are listed.
        while(c != BaseStruct.class){
            claList.add(c);
            c = c.getSuperclass();
        }
        for (int i = 0; i < claList.size(); i++) {
            Field[] fields = claList.get(i).getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    b.append(field.getName());
                    b.append("=");
                    Class<?> c2 = field.getType();
                    if (c2 == byte.class) {
                        // Bytes print as unsigned hex: masking with 0xff turns -1 into 0xff rather
                        // than 0xffffffff, and 10 prints as 0xa.
                        byte n = (Byte) field.get(this);
                        b.append("0x");
                        b.append(Integer.toHexString(n & 0xff));
                    } else if (c2 == byte[].class) {
                        // Byte arrays print inside 0x( and ), using the text
                        // PluginUtils.bytes2HexString returns.
                        byte[] a = (byte[]) field.get(this);
                        b.append("0x(");
                        b.append(PluginUtils.bytes2HexString(a));
                        b.append(")");
                    } else if (c2 == int.class) {
                        b.append(Integer.toString((Integer) field.get(this)));
                    } else if (c2 == short.class) {
                        b.append(Integer.toString((Short) field.get(this)));
                    } else if (c2 == boolean.class) {
                        b.append(Boolean.toString((Boolean) field.get(this)));
                    } else {
                        // A null field prints as "null".
                        b.append(String.valueOf(field.get(this)));
                    }
                    b.append(",");
                } catch (Exception e) {
                    // A field that fails to read prints a stack trace, and the loop moves on to
                    // the next field.
                    e.printStackTrace();
                }
            }
        }
        // This removes the last comma; with no fields there is none, and the result is "Name[]".
        if (b.charAt(b.length() - 1) == ',') {
            b.deleteCharAt(b.length() - 1);
        }
        b.append("]");
        return b.toString();
    }
}
