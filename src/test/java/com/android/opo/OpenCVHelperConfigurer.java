package com.android.opo;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services/org.robolectric.config.AndroidConfigurer): OpenCVHelper
 * is loaded by the JVM's own class loader instead of each Robolectric sandbox, so libOpenCV
 * (a native library binds to one class loader only) is loaded once and serves every sandbox.
 */
public class OpenCVHelperConfigurer extends AndroidConfigurer {

	public OpenCVHelperConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquireClass("com.android.opo.OpenCVHelper");
	}
}
