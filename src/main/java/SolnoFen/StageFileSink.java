/*
 * Declares what a stage file sink offers: naming files, stages and indexes, writing, copying and
 * uploading bytes or files, and closing a path; the upload methods take a boolean[] completion
 * argument.
 */
package SolnoFen;

public interface StageFileSink {

	public void setFileUrl(String name, String fileUrl);
	public void setStageName(String name, String stageName);
	public void uploadFile(String name, String path, boolean[] complete);
	public void setIndex(int index, String name);
	public void writeBytes(String name, byte[] buffer);
	public void copyInto(String target, String targetPath, String source, String sourcePath);
	public void copyBytesInto(String path, String name, String stage, byte[] buffer);
	public void uploadBytes(byte[] buffer, String path, String name, String stage, boolean[] complete);
	public void close(String path);
}
