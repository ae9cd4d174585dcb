/*
 * Binds user settings under the user prefix: an optional client-side transport encoding, an
 * optional server-side password hash, and captcha image options. encrypt runs a password through
 * two stages in order: it first undoes the client encoding, where only base64 is accepted, and
 * then hashes the result with SHA-256 or MD5. A stage is skipped when its Encrypt block is empty
 * or switched off, and an unknown strategy name throws. Captcha builds a Hutool captcha in the
 * configured interference style and picks its background from, in order, a random range, a cached
 * colour, a hex RGB string, or the fixed base RGB.
 */
package com.lc.ibps.cloud.oauth.server.config;

import cn.hutool.captcha.AbstractCaptcha;
import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.base.core.encrypt.Base64;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.awt.Color;
import java.io.UnsupportedEncodingException;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * captcha is created up front so its defaults hold without user.captcha properties, while
 * clientEncrypt and serverEncrypt have no default object and are checked with BeanUtils.isNotEmpty
 * before use.
 */
@Configuration
@ConfigurationProperties(prefix = "user")
public class UserConfig {

    /**
     * 客户端加密配置
     */
    private Encrypt clientEncrypt;

    /**
     * 服务端加密
     */
    private Encrypt serverEncrypt;

    /**
     * 验证码图片 配置
     */
    private Captcha captcha = new Captcha();

    public Encrypt getClientEncrypt() {
        return clientEncrypt;
    }

    public void setClientEncrypt(Encrypt clientEncrypt) {
        this.clientEncrypt = clientEncrypt;
    }

    public Encrypt getServerEncrypt() {
        return serverEncrypt;
    }

    public void setServerEncrypt(Encrypt serverEncrypt) {
        this.serverEncrypt = serverEncrypt;
    }

    public Captcha getCaptcha() {
        return captcha;
    }

    public void setCaptcha(Captcha captcha) {
        this.captcha = captcha;
    }

    /**
     * 客户端与服务端加密
     */
    public String encrypt(String originPassword) {
        // password carries the value between stages: after the client stage it holds the decoded
        // text, and the server stage hashes that text rather than the raw input.
        String password = originPassword;
        // 客户端加密 （客户端通过base64编码传输密码）
        if (BeanUtils.isNotEmpty(clientEncrypt) && clientEncrypt.isEncrypt()) {
            // Case is ignored, so Base64 or BASE64 also match. Because Encrypt's default name is
            // sha256, an enabled client block with no encryptName ends up in the throw below.
            if (Encrypt.BASE_64.equalsIgnoreCase(clientEncrypt.getEncryptName())) { // base64
                try {
                    // The only failure this helper declares is UnsupportedEncodingException, which
                    // is rethrown unchecked with a charset message.
                    password = originPassword = Base64.decodeBase64(originPassword); // base64解码
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("字符集不支持");// 字符集不支持 异常
                }
            } else {
                throw new RuntimeException("加密传输策略不支持");// 不支持的加密策略
            }
        }

        // 服务端加密
        if (BeanUtils.isNotEmpty(serverEncrypt) && serverEncrypt.isEncrypt()) {
            // Case is ignored here too; the default name sha256 selects this branch, so an enabled
            // server block needs no explicit name.
            if (Encrypt.SHA_256.equalsIgnoreCase(serverEncrypt.getEncryptName())) {
                password = EncryptUtil.encryptSha256(password);
            } else if (Encrypt.MD5.equalsIgnoreCase(serverEncrypt.getEncryptName())) {
                password = EncryptUtil.encryptMd5(password);
            } else {
                throw new RuntimeException("密码策略不支持");// 不支持的加密策略
            }
        }
        // With both stages off the input comes back unchanged, e.g. abc in, abc out.
        return password;
    }

    /**
     * Shared shape for both stages. encrypt defaults to false, so a block that sets only a name
     * changes nothing.
     */
    public static class Encrypt {

        /**
         * BASE64
         */
        public static final String BASE_64 = "base64";
        /**
         * SHA256
         */
        public static final String SHA_256 = "sha256";
        /**
         * MD5
         */
        public static final String MD5 = "md5";

        /**
         * 开启加密
         */
        private boolean encrypt = false;

        /**
         * 加密策略名称
         * <pre>
         * 	示例：base64等
         * </pre>
         */
        private String encryptName = SHA_256;

        public boolean isEncrypt() {
            return encrypt;
        }

        public void setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
        }


        public String getEncryptName() {
            return encryptName;
        }

        public void setEncryptName(String encryptName) {
            this.encryptName = encryptName;
        }
    }

    /**
     * 验证码图片 配置
     */
    public static class Captcha {

        public Captcha() {}

        /**
         * 干扰(interfere)counterfeit by line
         */
        public static final String INTERFERE_TYPE_LINE = "line";
        /**
         * 干扰(interfere)counterfeit by circle
         */
        public static final String INTERFERE_TYPE_CIRCLE = "circle";
        /**
         * 干扰(interfere)counterfeit by shear
         */
        public static final String INTERFERE_TYPE_SHEAR = "shear";

        /**
         * 是否开启验证码
         */
        private boolean enabled = false;

        /**
         * 验证码重试次数
         */
        private int retry = 3;
        /**
         * 验证码超时
         */
        private int timeout = 30;

        /**
         * 干扰(interfere)类型
         */
        private String interfereType = INTERFERE_TYPE_LINE;
        // Basic attributes
        private int width = 200;
        /**
         * width, height, codeCount and interfereCount are used only by the three named
         * interference styles; the fallback style ignores them.
         */
        private int height = 100;
        private int codeCount = 5;
        private int interfereCount = 100;

        // background color
        /**
         * 是否开启随机背景颜色
         */
        private boolean backgroundRandomEnabled = false;

        /**
         * 随机颜色范围
         */
        private int backgroundRandomRange = 30;
        /**
         * Base channels for java.awt.Color, valid from 0 to 255. Used as the fixed colour and as
         * the centre of the random range, and the fixed path does not clamp them, so out-of-range
         * values make Color throw.
         */
        private int backgroundRed = 100;
        private int backgroundGreen = 100;
        private int backgroundBlue = 100;
        private int backgroundAlpha = 100;
        /**
         * Hex colour string decoded by HexUtil.decodeColor; read only when random backgrounds are
         * off and no colour has been cached yet.
         */
        private String backgroundRgb = null;

        // create image's background
        private Color background;

        /**
         * 创建 验证码对象
         */
        public AbstractCaptcha getCaptcha() {
            AbstractCaptcha captcha;
            // counterfeit by line
            if (INTERFERE_TYPE_LINE.equalsIgnoreCase(this.interfereType)) {
                // Type names are matched ignoring case; any other value, including null, falls to
                // a 100x32 line captcha with Hutool's own code and line counts.
                captcha = CaptchaUtil.createLineCaptcha(this.width, this.height, codeCount, interfereCount);
            } else if (INTERFERE_TYPE_CIRCLE.equalsIgnoreCase(this.interfereType)) {
                captcha = CaptchaUtil.createCircleCaptcha(this.width, this.height, codeCount, interfereCount);
            } else if (INTERFERE_TYPE_SHEAR.equalsIgnoreCase(this.interfereType)) {
                captcha = CaptchaUtil.createShearCaptcha(this.width, this.height, codeCount, interfereCount);
            } else {
                captcha = CaptchaUtil.createLineCaptcha(100, 32);
            }

            // The background is applied before createCode, so the image built next is drawn on
            // that colour.
            setBackground(captcha);
            captcha.createCode(); // 生成Code
            return captcha;
        }

        /**
         * 设置背景颜色
         *
         * @param captcha
         */
        public void setBackground(AbstractCaptcha captcha) {
            Color background = getBackground();
            captcha.setBackground(background);
        }

        /**
         * 获取背景颜色
         *
         * @return
         */
        private Color getBackground() {
            Color background = null;

            // 获取随机的背景颜色
            background = getBackgroundRandom(this.backgroundRandomRange);
            // Random mode wins whenever it is enabled, giving a new colour on each call.
            if (null != background) {
                return background;
            }

            // 已缓存的背景颜色
            if (null != this.background) {
                return this.background;
            }

            // 通过rgb获取背景颜色
            if (StringUtil.isNotBlank(this.backgroundRgb)) {
                // Only a non-null decoded colour is cached and returned; otherwise the code falls
                // through to the fixed base colour.
                background = HexUtil.decodeColor(this.backgroundRgb);
                if (null != background) {
                    this.background = background;
                    return this.background;
                }
            }
            // Last resort: the fixed base RGB, through range 0, which also fills the cache.
            return getBackgroundRandom();
        }


        private Color getBackgroundRandom() {
            // Range 0 turns off randomisation, so the base channels are used as they are.
            return getBackground(0);
        }

        /**
         * 生成随机背景颜色
         * <pre>
         *     - 如果不开启随机背景颜色返回null
         * </pre>
         *
         * @return
         */
        private Color getBackgroundRandom(int range) {
            // 不开启随机背景颜色
            if (!this.backgroundRandomEnabled) {
                // Null tells getBackground to try the cached, hex and fixed sources instead.
                return null;
            }

            return getBackground(range);
        }

        private Color getBackground(int range) {
            // A negative range is treated as 0, which gives the fixed colour.
            if (range < 0) {
                range = 0;
            }
            int red = this.backgroundRed;
            int green = this.backgroundGreen;
            int blue = this.backgroundBlue;
            // 颜色范围
            if (range > 0) {
                // Each channel is drawn between base minus range and base plus range, clamped to
                // 0..255; e.g. base 100 with range 30 gives 70 up to 130. Hutool's randomInt
                // excludes the upper bound, so the max itself is never drawn.
                red = RandomUtil.randomInt(getMin(red, range), getMax(red, range));
                green = RandomUtil.randomInt(getMin(green, range), getMax(green, range));
                blue = RandomUtil.randomInt(getMin(blue, range), getMax(blue, range));
            }

            // Every result, random or fixed, also replaces the cached background.
            background = new Color(red, green, blue);
            return background;
        }

        /**
         * Lower bound clamped at 0, e.g. base 10 with dif 30 gives 0.
         */
        private int getMin(int base, int dif) {
            int min = base - dif;
            if (min < 0) {
                min = 0;
            }
            return min;
        }

        /**
         * Upper bound clamped at 255, e.g. base 240 with dif 30 gives 255.
         */
        private int getMax(int base, int dif) {
            int max = base + dif;
            if (max > 255) {
                max = 255;
            }
            return max;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getRetry() {
            return retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getInterfereType() {
            return interfereType;
        }

        public void setInterfereType(String interfereType) {
            this.interfereType = interfereType;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getCodeCount() {
            return codeCount;
        }

        public void setCodeCount(int codeCount) {
            this.codeCount = codeCount;
        }

        public int getInterfereCount() {
            return interfereCount;
        }

        public void setInterfereCount(int interfereCount) {
            this.interfereCount = interfereCount;
        }


        public int getBackgroundRed() {
            return backgroundRed;
        }

        public void setBackgroundRed(int backgroundRed) {
            this.backgroundRed = backgroundRed;
        }

        public int getBackgroundGreen() {
            return backgroundGreen;
        }

        public void setBackgroundGreen(int backgroundGreen) {
            this.backgroundGreen = backgroundGreen;
        }

        public int getBackgroundBlue() {
            return backgroundBlue;
        }

        public void setBackgroundBlue(int backgroundBlue) {
            this.backgroundBlue = backgroundBlue;
        }

        public int getBackgroundAlpha() {
            return backgroundAlpha;
        }

        public void setBackgroundAlpha(int backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
        }

        public String getBackgroundRgb() {
            return backgroundRgb;
        }

        public void setBackgroundRgb(String backgroundRgb) {
            this.backgroundRgb = backgroundRgb;
        }

        public boolean isBackgroundRandomEnabled() {
            return backgroundRandomEnabled;
        }

        public void setBackgroundRandomEnabled(boolean backgroundRandomEnabled) {
            this.backgroundRandomEnabled = backgroundRandomEnabled;
        }

        public int getBackgroundRandomRange() {
            return backgroundRandomRange;
        }

        public void setBackgroundRandomRange(int backgroundRandomRange) {
            this.backgroundRandomRange = backgroundRandomRange;
        }
    }


}
