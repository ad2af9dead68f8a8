/*
 * Unit tests of the SDK utility classes: the hashing and RSA signing helpers, ID number
 * validation, image compression, Base64 text round trips, the ID field formatter and the dialog
 * helpers with their callbacks. Each test stands alone and builds its own activity where it needs
 * views.
 */
package com.chinaums.face.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.chinaums.face.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void signaturesAndDigests() throws Exception {
        // RFC 4231, test case 2.
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=",
                SignUtil.hmacSHA256("what do ya want for nothing?", "Jefe"));
        // The standard SHA-256 of abc, in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SignUtil.shaEncrypt("abc"));
        assertEquals("3a81oZNherrMQXNJriBBMRLm+k6JqX6iCp7u5ktV05ohkpkqJ0/BqDa6PCOj/uu9RU1EI2Q86A4qmslPpUyknw==",
                SignUtil.encodeSha512("YWJj"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A new 1024-bit RSA pair on every run. The helpers receive the keys as Base64 of their
        // encoded forms, without line breaks.
        KeyPair pair = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String signature = SignUtil.sign("amount=1&id=2", privateKey);
        assertTrue(SignUtil.verify("amount=1&id=2", publicKey, signature));
        // Changing one value in the signed text must make verification fail.
        assertFalse(SignUtil.verify("amount=9&id=2", publicKey, signature));
        // sign2Hex must give the same signature bytes as sign, written in hex instead of Base64.
        assertEquals(SignUtil.bytes2Hex(Base64.decode(signature, Base64.NO_WRAP)), SignUtil.sign2Hex("amount=1&id=2", privateKey));

        TreeMap<String, String> params = new TreeMap<>();
        params.put("b", "2");
        params.put("c", null);
        params.put("a", "1");
        // Keys are joined in the map's sorted order, and c is left out because its value is null.
        assertEquals("a=1&b=2", SignUtil.splitJointString(params));
        // Each byte becomes two lowercase hex digits with a leading zero: 15 gives 0f and -1 gives
        // ff.
        assertEquals("0fff", SignUtil.bytes2Hex(new byte[]{15, -1}));
        assertTrue(SignUtil.getRandomString(10).matches("\\d{10}"));
        assertTrue(SignUtil.getTimestamp().matches("\\d{14}"));
    }

    @Test
    public void idNumbersAreChecked() {
        // An X check digit is accepted in either case, and so are 15-digit numbers.
        assertTrue(IdcardUtils.validateCard("11010119851122457X"));
        assertTrue(IdcardUtils.validateCard("11010119851122457x"));
        assertTrue(IdcardUtils.validateCard("110101900307123"));
        // Each rejected number has one fault: a wrong check digit, an unknown area code, 30
        // February, month 13 in a 15-digit number, a birth date in the future, or a letter other
        // than X.
        assertFalse("check digit", IdcardUtils.validateCard("110101199003071234"));
        assertFalse("area", IdcardUtils.validateCard("990101199003071233"));
        assertFalse("date", IdcardUtils.validateCard("110101199002301230"));
        assertFalse("15-digit date", IdcardUtils.validateCard("110101901307123"));
        assertFalse("future", IdcardUtils.validateCard("110101209901011236"));
        assertFalse("letters", IdcardUtils.validateCard("11010119900307123A"));
        // Null is rejected and does not throw.
        assertFalse(IdcardUtils.validateCard(null));
    }

    @Test
    public void picturesAreCompressedUnderFifteenKilobytes() {
        // Seeded random noise keeps the upper four bits of each channel, with a green ramp added
        // across x, so the picture is hard to compress and the same on every run.
        Bitmap noise = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff) & 0xf0f0f0 | (x * 255 / 320) << 8);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, png);
        String small = Utils.compressImage(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // The division is an integer division, so anything below 16 KB passes; for example, 16383
        // bytes gives 15.
        assertTrue(Base64.decode(small, Base64.DEFAULT).length / 1024 <= 15);

        assertEquals("人脸abc", Base64Utils.decryptBase64(Base64Utils.encrypt("人脸abc")));
        // Empty text encodes to empty, and null decodes to null.
        assertEquals("", Base64Utils.encrypt(""));
        assertNull(Base64Utils.decryptBase64(null));
        DataHolder holder = new DataHolder();
        holder.save("k", holder);
        // retrieve returns the very object that was saved.
        assertSame(holder, holder.retrieve("k"));
    }

    @Test
    public void idFieldGroupsTheNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        // The limit of 22 is the length of an 18-digit number with its four grouping spaces.
        IDCardTextWatcher.bind(field, 22);
        field.setText("11010119851122457x99");
        // Characters beyond 18 are dropped, a lowercase x becomes X, and the rest is grouped
        // 3-3-4-4-4.
        assertEquals("110 101 1985 1122 457X", field.getText().toString());
        field.setText("110101199003******");
        // Asterisks are kept and grouped like digits.
        assertEquals("110 101 1990 03** ****", field.getText().toString());
    }

    @Test
    public void dialogsAnswerTheirButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // An empty button text falls back to 确定.
        DialogUtil.showSingleButtonNoTitleDialog(activity, "内容", "", false, () -> calls.add("confirm"));
        Dialog single = ShadowDialog.getLatestDialog();
        Button ok = single.findViewById(R.id.btn_ok);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertFalse(single.isShowing());

        DialogUtil.showDoubleBtnDialog(activity, "标题", "内容", "重试", "取消", false, () -> calls.add("confirm"));
        // Cancelling this dialog must add nothing to calls, as the final check shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        DialogUtil.showDoubleBtnDialog(activity, "标题", "内容", "重试", "取消", false, new NormalDialogCallBack() {
            @Override
            public void onCancle() {
                calls.add("cancel");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // confirm comes only from the single-button OK, and cancel only from the second
        // double-button dialog.
        assertEquals(List.of("confirm", "cancel"), calls);
    }
}
