/*
 * Tests BaseJson's conversion between maps and fields, using Parent (one field of each kind, plus
 * a nested Child) and Child (an int and a String). fromJson is fed a map keyed by field name, and
 * toJson is expected to return each value converted to the field's declared type. Each subclass
 * overrides newBaseJson to return an instance for the requested class, and Parent returns a Child
 * when asked for Child.class.
 */
package com.obtatec.m3sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class BaseJsonTest {
    static class Child extends BaseJson {
        int code;
        String label;

        @Override
        public BaseJson newBaseJson(Class<?> type) {
            return new Child();
        }
    }

    static class Parent extends BaseJson {
        byte b;
        int i;
        long l;
        double d;
        boolean flag;
        String s;
        byte[] raw;
        Child child;

        @Override
        public BaseJson newBaseJson(Class<?> type) {
            // Any class other than Child gets a Parent.
            return type == Child.class ? new Child() : new Parent();
        }
    }

    private static Map<String, Object> parentMap() {
        Map<String, Object> child = new HashMap<>();
        child.put("code", 7);
        child.put("label", "inner");
        Map<String, Object> map = new HashMap<>();
        // The value is an Integer while the field is a byte, so fromJson must narrow it; toJson is
        // then expected to give back a Byte.
        map.put("b", 18);
        map.put("i", 400);
        // An Integer is put into a long field, and it comes back as 5L.
        map.put("l", 5);
        map.put("d", 2.5);
        map.put("flag", true);
        map.put("s", "text");
        map.put("raw", new byte[]{1, 2});
        // A nested map fills the Child field; the test relies on Parent.newBaseJson supplying the
        // Child instance.
        map.put("child", child);
        return map;
    }

    @Test
    public void fromJsonThenToJsonRoundTripsEveryKind() {
        Parent parent = new Parent();
        parent.fromJson(parentMap());
        Map<String, Object> json = parent.toJson();
        // assertEquals on Objects compares boxed types, so an Integer 18 here would fail against
        // the Byte.
        assertEquals((byte) 18, json.get("b"));
        assertEquals(400, json.get("i"));
        assertEquals(5L, json.get("l"));
        assertEquals(2.5, json.get("d"));
        assertEquals(true, json.get("flag"));
        assertEquals("text", json.get("s"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) json.get("raw"));
        // The nested object comes back from toJson as a map of its own fields, not as a Child.
        Map<?, ?> child = (Map<?, ?>) json.get("child");
        assertEquals(7, child.get("code"));
        assertEquals("inner", child.get("label"));
    }

    @Test
    public void aFieldMissingFromTheMapIsSkipped() {
        Map<String, Object> map = parentMap();
        // With "i" gone, the preset 3 must survive, and the fields after it must still be filled,
        // so a missing key skips only that field.
        map.remove("i");
        Parent parent = new Parent();
        parent.i = 3;
        parent.fromJson(map);
        assertEquals(3, parent.i);
        assertEquals("text", parent.s);
        assertEquals(5L, parent.l);
    }

    @Test
    public void toStringPrintsNameAndFields() {
        Child child = new Child();
        child.code = 7;
        child.label = "inner";
        // Expected format: the simple class name, then name=value pairs in the order the fields
        // are declared, joined by commas inside brackets.
        assertEquals("Child[code=7,label=inner]", child.toString());
    }
}
