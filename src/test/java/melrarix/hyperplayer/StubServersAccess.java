package melrarix.hyperplayer;
class StubServersAccess {
	static byte[] read(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream(); byte[] b = new byte[4096]; int n;
		while ((n = in.read(b)) > 0) o.write(b, 0, n); return o.toByteArray();
	}
}
