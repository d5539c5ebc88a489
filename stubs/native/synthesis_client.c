/*
 * Stand-in for the native sync engine library libsynthesis_client.so (another maker's, not to be had
 * here). It is empty on purpose: it only lets the app's own System.loadLibrary("synthesis_client")
 * succeed. The engine's calls are answered in Java by stubs/java/com/belbelor/JCallback64.java.
 */
