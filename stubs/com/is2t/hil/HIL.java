package com.is2t.hil;

/**
 * Stand-in for the simulator's HIL engine, the host that links this mock to the simulated
 * application. The engine is not rebuilt here: each call only prints a line on standard output, so
 * that a run and a test see what the mock asked of it.
 */
public class HIL {

	private static final HIL INSTANCE = new HIL();

	private HIL() {
	}

	public static HIL getInstance() {
		return INSTANCE;
	}

	public void flushContent(byte[] array, int offset, int length) {
		System.out.println("HIL: flushed " + length + " bytes at offset " + offset);
	}

	public void stop() {
		System.out.println("HIL: engine stopped");
	}
}
