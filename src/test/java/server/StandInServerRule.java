/*
 * Wraps a StandInServer in a JUnit ExternalResource. before() starts the server and hands it to
 * the receiver, and only then trusts all signers; after() undoes these steps in reverse order. If
 * StandInServer.start() throws, the receiver is never called and JUnit skips after().
 */
package server;

import com.esri.core.io.SelfSignedCertificateHandle;

import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

/**
 * The stand-in server around a test class ({@code @ClassRule}) or each test ({@code @Rule}): started
 * and handed to the test before, stopped after, its self-signed certificate trusted meanwhile.
 */
public final class StandInServerRule extends ExternalResource {
	private final Consumer<StandInServer> receiver;
	private StandInServer server;

	public StandInServerRule(Consumer<StandInServer> receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void before() throws Exception {
		server = StandInServer.start();
		receiver.accept(server);
		SelfSignedCertificateHandle.setTrustAllSigners(true);
	}

	@Override
	protected void after() {
		SelfSignedCertificateHandle.setTrustAllSigners(false);
		server.stop();
	}
}
