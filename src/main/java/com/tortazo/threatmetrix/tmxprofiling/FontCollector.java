/*
 * Computes a font hash once per collector and reports it along with the text that the hashing call
 * left in a shared builder. Once both values are set, later collect calls return at once. While
 * the hash comes back null, every call retries.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import java.util.Map;

/**
 * Collects font information.
 */
public class FontCollector extends BaseCollector {
	private static final String TAG = LogUtil.makeTag(FontCollector.class);

    private String fontCount;
    private String fontHash;

    public FontCollector(long timeout) {
        super(timeout);
    }

	@Override
	public BaseCollector.CollectorType getType() {
		return BaseCollector.CollectorType.COLLECTOR_TYPE_FONT;
	}

    @Override
    public void collect(ProfilingContext ctx, Map<String, String> profilingData) throws InterruptedException {
		if (fontCount != null && fontHash != null) {
			return;
		}
		StringBuilder fonts = new StringBuilder();
		// The builder is passed in, and its text afterwards becomes fontCount.
		fontHash = DeviceInfoUtil.fontHash(fonts);
		if (fontHash != null) {
			// The count is only kept when a hash was produced
			fontCount = fonts.toString();
		}
		LogUtil.Logger.debug(TAG, "Got " + fontCount + " fonts gives: " + fontHash);
    }

    @Override
	public void addTo(Map<String, String> result) {

        if (result == null) {
			return;
		}
		// fontCount is put unencoded, unlike the hash, and may be null when collect has not yet
		// produced a hash.
		result.put(ProfileKey.DEVICE_FONT_COUNT.key(), fontCount);
		result.put(ProfileKey.DEVICE_FONT_HASH.key(), StringUtil.encode(fontHash));
	}
}
