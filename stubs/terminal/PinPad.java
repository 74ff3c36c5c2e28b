// Stand-in for the card-payment terminal (see Terminal): its PIN pad (type 0xB5) and key store.
// Every key works as DES / 3DES, whatever algorithm it was written for.
package terminal;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinPad extends Module {
    private static final int CHECK_ERROR = 0x03;
    private static final int KEY_LENGTH_ERROR = 0x11;
    private static final int KEY_NOT_EXIST = 0x16;
    private static final int USER_CANCEL = 0x31;
    private static final int INPUT_TIMEOUT = 0x32;
    private static final int PARAM_ERROR = 0x61;
    /** Queued in place of a PIN: the person presses cancel. */
    private static final String CANCEL = "cancel";

    /** One key in the store. */
    public static class Key {
        public final byte[] value;
        public final byte alg;
        /** The KSN of a DUKPT key; empty for the others. */
        public volatile byte[] ksn;
        /** The key's private data; its first two bytes are the KIN, little-endian. */
        public volatile byte[] priData = new byte[8];

        Key(byte[] value, byte alg, byte[] ksn) {
            this.value = value;
            this.alg = alg;
            this.ksn = ksn;
        }
    }

    /** The keys by key type and index, see {@link #slot}. */
    public final Map<Integer, Key> keys = new ConcurrentHashMap<>();
    private final BlockingQueue<String> entries = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();

    PinPad(Terminal terminal) {
        super(terminal);
    }

    static int slot(int type, int index) {
        return (type & 0xff) << 8 | (index & 0xff);
    }

    public Key key(int type, int index) {
        return keys.get(slot(type, index));
    }

    /**
     * The person types this PIN at the next PIN request ("" enters none). A request finding nothing
     * typed or cancelled waits its timeout and times out.
     */
    public void typePin(String pin) {
        entries.add(pin);
    }

    /** The person cancels the next PIN request. */
    public void cancelPin() {
        entries.add(CANCEL);
    }

    /** The MAC of the data under the key: the last block of its 3DES CBC, zero IV, zero-padded. */
    public byte[] mac(int type, int index, byte[] data) {
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        byte[] out = des(true, key(type, index).value, new byte[8], padded);
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    /** The ISO 9564 format 0 PIN block of the PIN and PAN, encrypted under the key. */
    public byte[] pinBlock(int type, int index, String pin, String pan) {
        // The 12 PAN digits before the check digit, zero-filled on the left.
        String digits = "000000000000" + (pan.isEmpty() ? "" : pan.substring(0, pan.length() - 1));
        byte[] panField = HexFormat.of().parseHex("0000" + digits.substring(digits.length() - 12));
        String pinField = "0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF";
        byte[] block = HexFormat.of().parseHex(pinField.substring(0, 16));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return des(true, key(type, index).value, null, block);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x01: {
                // Source type and index, its algorithm, destination type and index, its algorithm,
                // key length, key, check mode, check length, check value.
                int len = data[6] & 0xff;
                byte[] value = Arrays.copyOfRange(data, 7, 7 + len);
                int checkLen = data[8 + len] & 0xff;
                byte[] check = Arrays.copyOfRange(data, 9 + len, 9 + len + checkLen);
                if (!usable(value)) {
                    return withStatus(KEY_LENGTH_ERROR);
                }
                if (data[0] != (byte) 0xFF) {
                    // Written under another key of the store: decrypted with it.
                    Key source = key(data[0], data[1]);
                    if (source == null) {
                        return withStatus(KEY_NOT_EXIST);
                    }
                    value = des(false, source.value, null, value);
                }
                if (checkLen > 0) {
                    byte[] kcv = checkValue(value, data[7 + len]);
                    if (kcv == null || !Arrays.equals(check, Arrays.copyOf(kcv, checkLen))) {
                        return withStatus(CHECK_ERROR);
                    }
                }
                keys.put(slot(data[3], data[4]), new Key(value, data[5], new byte[0]));
                return ok();
            }
            case 0x02: {
                // Type, index, key length, key, KSN length, KSN.
                int len = data[2] & 0xff;
                byte[] value = Arrays.copyOfRange(data, 3, 3 + len);
                byte[] ksn = Arrays.copyOfRange(data, 4 + len, 4 + len + (data[3 + len] & 0xff));
                if (!usable(value)) {
                    return withStatus(KEY_LENGTH_ERROR);
                }
                keys.put(slot(data[0], data[1]), new Key(value, (byte) 1, ksn));
                return ok();
            }
            case 0x03: {
                Key key = key(data[0], data[1]);
                if (key == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                byte[] ksn = key.ksn.clone();
                for (int i = ksn.length - 1; i >= 0; i--) {
                    // A byte that wraps to 0 carries into the one before.
                    if (++ksn[i] != 0) {
                        break;
                    }
                }
                key.ksn = ksn;
                return ok();
            }
            case 0x04:
                return ok(new byte[]{(byte) (key(data[0], data[1]) != null ? 1 : 0)});
            case 0x05: {
                // Type, index and mode as 4-byte ints: 0 this key, 1 every key, 2 every key of the type.
                int type = int4(data, 0);
                int mode = int4(data, 8);
                if (mode == 0) {
                    return keys.remove(slot(type, int4(data, 4))) != null ? ok() : withStatus(KEY_NOT_EXIST);
                } else if (mode == 1) {
                    keys.clear();
                } else if (mode == 2) {
                    keys.keySet().removeIf(slot -> slot >> 8 == (type & 0xff));
                } else {
                    return withStatus(PARAM_ERROR);
                }
                return ok();
            }
            case 0x06: {
                // Section (0 first, 1 middle, 2 last, 3 whole), packet index, type, index,
                // algorithm, derivation, data length, data, mode. Only the last or whole section
                // answers the MAC, over all the data of its sections.
                if (key(data[2], data[3]) == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                if (data[0] == 0 || data[0] == 3) {
                    macData.reset();
                }
                macData.write(data, 10, int4(data, 6));
                byte[] head = {data[0], data[1]};
                if (data[0] == 0 || data[0] == 1) {
                    return ok(head, int4(0));
                }
                byte[] mac = mac(data[2], data[3], macData.toByteArray());
                return ok(head, int4(mac.length), mac);
            }
            case 0x07: {
                // PIN type, key type, index, algorithm, allowed lengths, PAN, mode, timeout (ms).
                if (key(data[1], data[2]) == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                int panAt = 5 + (data[4] & 0xff);
                String pan = new String(data, panAt + 1, data[panAt] & 0xff);
                String pin;
                try {
                    pin = entries.poll(int4(data, data.length - 4), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                if (pin == null) {
                    return withStatus(INPUT_TIMEOUT);
                }
                if (pin.equals(CANCEL)) {
                    return withStatus(USER_CANCEL);
                }
                if (pin.isEmpty()) {
                    return ok();
                }
                byte[] block = pinBlock(data[1], data[2], pin, pan);
                return ok(int4(block.length), block);
            }
            case 0x08: {
                Key key = key(data[0], data[1]);
                if (key == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                byte[] kcv = checkValue(key.value, data[2]);
                return kcv == null ? withStatus(PARAM_ERROR) : ok(int4(kcv.length), kcv);
            }
            case 0x09:
            case 0x0A: {
                // Type, index (0x0A: derivation and algorithm), IV length, IV, data 2 length,
                // data 2, data length (4 bytes), data, mode (1 encrypt, 2 decrypt).
                Key key = key(data[0], data[1]);
                if (key == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                int at = cmd == 0x09 ? 2 : 4;
                byte[] iv = Arrays.copyOfRange(data, at + 1, at + 1 + (data[at] & 0xff));
                at += 1 + iv.length;
                at += 1 + (data[at] & 0xff);
                int len = int4(data, at);
                byte[] input = Arrays.copyOfRange(data, at + 4, at + 4 + len);
                byte mode = data[at + 4 + len];
                if (iv.length == 0) {
                    iv = new byte[8];
                }
                if ((mode != 1 && mode != 2) || iv.length != 8 || len % 8 != 0) {
                    return withStatus(PARAM_ERROR);
                }
                byte[] out = des(mode == 1, key.value, iv, input);
                return ok(int4(out.length), out);
            }
            case 0x0B: {
                Key key = key(data[0], data[1]);
                return key == null ? withStatus(KEY_NOT_EXIST) : ok(int4(key.ksn.length), key.ksn);
            }
            case 0x0C: {
                Key key = key(data[0], data[1]);
                if (key == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                key.priData = Arrays.copyOf(Arrays.copyOfRange(data, 3, 3 + (data[2] & 0xff)), 8);
                return ok();
            }
            case 0x0D: {
                // Key length (2 bytes), algorithm, private data (8 bytes).
                Key key = key(data[0], data[1]);
                if (key == null) {
                    return withStatus(KEY_NOT_EXIST);
                }
                int len = key.value.length;
                return ok(new byte[]{(byte) (len >> 8), (byte) len, key.alg}, key.priData);
            }
            case 0x0E: {
                byte[] bytes = new byte[int4(data, 0)];
                random.nextBytes(bytes);
                return ok(int4(bytes.length), bytes);
            }
            default:
                return withStatus(-1);
        }
    }

    private static boolean usable(byte[] key) {
        return key.length == 8 || key.length == 16 || key.length == 24;
    }

    /** Mode 1: the key encrypting zeros; mode 2: the SHA-256 of the key; null for another mode. */
    private static byte[] checkValue(byte[] key, byte mode) {
        try {
            if (mode == 1) {
                return des(true, key, null, new byte[8]);
            }
            return mode == 2 ? MessageDigest.getInstance("SHA-256").digest(key) : null;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** DES for an 8-byte key, 3DES for 16 or 24 bytes; CBC from the IV, or ECB without one. */
    private static byte[] des(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            // 8 bytes: K K K; 16 bytes: K1 K2 K1.
            k[i] = key[i % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            SecretKeySpec spec = new SecretKeySpec(k, "DESede");
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
