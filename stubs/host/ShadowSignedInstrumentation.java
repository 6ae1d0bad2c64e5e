/*
 * Stand-in for the device's package installer: an installed package always carries the certificate it
 * was signed with, while Robolectric parses this app without one. Before Application.onCreate runs, this
 * shadow gives the package a test certificate (self-signed, CN=Robolectric test), as a device would
 * for a test build. It is never the certificate MarketApplication compares with: its check runs as written.
 */
package host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Instrumentation.class)
public class ShadowSignedInstrumentation extends ShadowInstrumentation {
	public static final String TEST_CERTIFICATE = "3082014e3081f5a00302010202086ae85c77ee3a29e8300a06082a8648ce3d040302301b3119301706035504031310526f626f6c65637472696320746573743020170d3236313231333031353834325a180f32313236313131393031353834325a301b3119301706035504031310526f626f6c65637472696320746573743059301306072a8648ce3d020106082a8648ce3d03010703420004a7534c33379a32c7e88f151abbfe94ee7fbe887861835f1947eec85a84f719ffa682d6ed63ad0c7eca9106f4dcfb4164714653d503278906ef0c7dd799b490b8a321301f301d0603551d0e04160414ffebaa03f1a87e375b0ac0d8b1b00c779ee2468a300a06082a8648ce3d0403020348003045022059be6adc5149867becd581e70219d7d0ea1afab9102808980b48fa411d8e9fb0022100d6c3a8960f9e75420912ea7fd43066949c42b7f6bb1e50538f1c0e743b661355";

	@Implementation
	protected void callApplicationOnCreate(Application app) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(TEST_CERTIFICATE) };
		reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
	}

	@ForType(Instrumentation.class)
	interface InstrumentationReflector {
		@Direct
		void callApplicationOnCreate(Application app);
	}
}
