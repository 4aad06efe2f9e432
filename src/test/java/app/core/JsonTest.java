/*
 * Robolectric tests for loading the app config and for the JSON reader behind it. They cover the
 * shipped config asset, malformed text that must not be cached, and mapping JSON onto enums, big
 * numbers and typed arrays. Config tests call AdFacade.loadAppConfig with a Context whose assets
 * are replaced by a temporary zip, while the others call JsonUtil.parseObject directly. AdFacade
 * keeps the loaded config in static state, which resetStatics clears around every test.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.xh.base.AdFacade;
import com.xh.base.AdFacadeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three constants, so ordinals 0 to 2 are valid and 3 or -1 fall outside the range.
     */
    enum Color { RED, GREEN, BLUE }

    /**
     * Target type for arraysReadAsTypedArrays, with one field per array shape: nested primitive,
     * strings with nulls, enums, objects, and char and byte arrays that arrive as strings.
     */
    public static class Holder {
        public int[][] grid;
        public String[] names;
        public Color[] colors;
        public AdFacade.PayPoint[] points;
        public char[] chars;
        public byte[] bytes;
    }

    /** MyApplication.onCreate already loads the config; each test starts without it. */
    @Before
    @After
    public void resetStatics() {
        // Runs both before and after each test, so getAppConfig never sees a config left by
        // startup or by an earlier test.
        AdFacadeTest.resetStatics();
    }

    @Test
    public void shippedConfigHasTheProvidersSdk() {
        // The instance is discarded; it is created before loadAppConfig so that anything its
        // constructor sets up is in place when getSdkName is read below.
        new UnionAdProvider();
        AdFacade.AppConfig config = AdFacade.loadAppConfig(RuntimeEnvironment.getApplication());

        assertSame(config, AdFacade.getAppConfig());
        AdFacade.SdkConfig sdk = AdFacade.findSdkConfig(AdFacade.getSdkName());
        assertFalse(sdk.appid.isEmpty());
        assertFalse(sdk.params.get("gameId").isEmpty());
        // privacyUrl is expected to read back as the empty string, not null.
        assertEquals("", sdk.params.get("privacyUrl"));
    }

    @Test
    public void malformedConfigStaysUnloadedAndIsRetried() throws Exception {
        // The trailing comma inside the object makes the text invalid, so loadAppConfig returns
        // null and caches nothing; the next call with a new context therefore parses again.
        assertNull(AdFacade.loadAppConfig(withConfig("{\"sdks\":[{\"name\":\"a\",}]}")));
        assertNull(AdFacade.getAppConfig());

        // The valid document mixes shapes that must be coerced: the number 12345 read into a
        // String param, the quoted "60" read into an int, a null style field, and an unknown extra
        // key with nested arrays that is skipped.
        AdFacade.AppConfig config = AdFacade.loadAppConfig(withConfig("{\"adIdleTimeToRefresh\":30,"
                + "\"extra\":{\"x\":[1,{\"y\":null}]},\"sdks\":["
                + "{\"name\":\"first\",\"appid\":\"a1\",\"params\":{\"gameId\":12345}},"
                + "{\"name\":\"second\",\"appid\":\"a2\",\"adIdleTimeToRefresh\":\"60\",\"params\":{},"
                + "\"ads\":[{\"name\":\"banner\",\"type\":\"banner\",\"style\":{\"left\":0,\"top\":null,\"width\":320},\"duration\":5},"
                + "{\"name\":\"reward\",\"type\":\"video\"}],"
                + "\"payPoints\":[{\"id\":\"p1\",\"price\":6,\"name\":\"coins\"},{\"id\":\"p2\",\"price\":0.99}]}]}"));

        assertSame(config, AdFacade.getAppConfig());
        assertEquals(30, config.adIdleTimeToRefresh);
        // The array must be a real SdkConfig[] rather than Object[], so that typed element access
        // works.
        assertEquals(AdFacade.SdkConfig[].class, config.sdks.getClass());
        assertEquals("12345", config.getSdkConfig("first").params.get("gameId"));
        // An unknown name gives null rather than an exception.
        assertNull(config.getSdkConfig("third"));
        AdFacade.SdkConfig second = config.getSdkConfig("second");
        // getSdkConfig hands back the same instance the array holds.
        assertSame(config.sdks[1], second);
        assertEquals(60, second.adIdleTimeToRefresh);
        // The style fields are boxed Integers, so a JSON null (top) stays distinct from 0 (left).
        assertEquals(Integer.valueOf(0), second.ads[0].style.left);
        assertNull(second.ads[0].style.top);
        assertEquals(Integer.valueOf(320), second.ads[0].style.width);
        assertEquals(5, second.ads[0].duration);
        // The reward ad has no style key, so its field stays null.
        assertNull(second.ads[1].style);
        // A delta of zero means 6 and 0.99 must convert to exactly the float values of those
        // literals.
        assertEquals(6f, second.payPoints[0].price, 0f);
        assertEquals(0.99f, second.payPoints[1].price, 0f);
    }

    @Test
    public void enumsReadByOrdinalOrName() {
        // A number is read as an ordinal (1 gives GREEN) and a string as a constant name. An
        // unknown or empty name gives null, while an ordinal outside 0 to 2 or a boolean throws
        // SdkException.
        assertEquals(Color.GREEN, JsonUtil.parseObject("1", Color.class));
        assertEquals(Color.BLUE, JsonUtil.parseObject("\"BLUE\"", Color.class));
        assertNull(JsonUtil.parseObject("\"PURPLE\"", Color.class));
        assertNull(JsonUtil.parseObject("\"\"", Color.class));
        assertThrows(SdkException.class, () -> JsonUtil.parseObject("3", Color.class));
        assertThrows(SdkException.class, () -> JsonUtil.parseObject("-1", Color.class));
        assertThrows(SdkException.class, () -> JsonUtil.parseObject("true", Color.class));
    }

    @Test
    public void bigNumbersReadWithScaleCap() {
        // Thirty digits exceed the range of long, so the value must be read without passing
        // through a primitive.
        assertEquals(new BigInteger("123456789012345678901234567890"),
                JsonUtil.parseObject("123456789012345678901234567890", BigInteger.class));
        // A fraction is cut toward zero for BigInteger, so 3.9 gives 3.
        assertEquals(BigInteger.valueOf(3), JsonUtil.parseObject("3.9", BigInteger.class));
        // Exponent notation is expanded only up to 100 zeros; 1e101 passes that cap and throws.
        // BigDecimal accepts the same text because the result matches new BigDecimal("1e101")
        // without expanding it.
        assertEquals(BigInteger.TEN.pow(100), JsonUtil.parseObject("1e100", BigInteger.class));
        assertThrows(NumberFormatException.class, () -> JsonUtil.parseObject("1e101", BigInteger.class));
        assertEquals(BigInteger.valueOf(42), JsonUtil.parseObject("\"42\"", BigInteger.class));
        assertEquals(new BigDecimal("1e101"), JsonUtil.parseObject("1e101", BigDecimal.class));
        // BigDecimal.equals compares scale, so the trailing zero of 1.50 must be kept.
        assertEquals(new BigDecimal("1.50"), JsonUtil.parseObject("1.50", BigDecimal.class));
        assertNull(JsonUtil.parseObject("null", BigDecimal.class));
    }

    @Test
    public void arraysReadAsTypedArrays() {
        // grid holds an empty inner row, names a null element, and colors mixes a name with an
        // ordinal (2 gives BLUE); chars and bytes are given as strings, not arrays.
        Holder holder = JsonUtil.parseObject("{\"grid\":[[1,2],[],[3]],\"names\":[\"a\",null],"
                + "\"colors\":[\"RED\",2],\"points\":[{\"id\":\"p\",\"price\":1.5}],"
                + "\"chars\":\"ab\",\"bytes\":\"AQI=\"}", Holder.class);

        assertArrayEquals(new int[][] {{1, 2}, {}, {3}}, holder.grid);
        assertArrayEquals(new String[] {"a", null}, holder.names);
        assertArrayEquals(new Color[] {Color.RED, Color.BLUE}, holder.colors);
        assertEquals(AdFacade.PayPoint[].class, holder.points.getClass());
        assertEquals(1.5f, holder.points[0].price, 0f);
        assertArrayEquals(new char[] {'a', 'b'}, holder.chars);
        assertArrayEquals(new byte[] {1, 2}, holder.bytes);
        // An unterminated array is reported as SdkException, not returned as a partial result.
        assertThrows(SdkException.class, () -> JsonUtil.parseObject("[1,2", int[].class));
    }

    /** A context whose assets hold only xhappcfg.json with the given text. */
    private Context withConfig(String json) throws Exception {
        // The temp file is written as a zip with an assets/ entry so that AssetManager can mount
        // it as an asset path; only the config file is inside.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/xhappcfg.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The manager is built by reflection and given only the zip, so it sees nothing but the
        // test config.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden, so the config comes from the zip and every other call goes
        // to the real application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
