/*
 * Compresses request bodies with gzip before they are sent and marks them with Content-Encoding
 * gzip; requests with no body, or that already declare an encoding, pass through unchanged.
 */
package cm.confide.android.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.GzipSink;
import okio.Okio;

final class GzipRequestInterceptor implements Interceptor {
	@Override
	public final Response intercept(Interceptor.Chain chain)
			throws IOException {
		Request originalRequest = chain.request();
		if (originalRequest.body() == null
				|| originalRequest.header("Content-Encoding") != null) {
			return chain.proceed(originalRequest);
		}

		Request.Builder builder = originalRequest.newBuilder();
		// replace any existing Content-Encoding header with "gzip"
		builder.header("Content-Encoding", "gzip");
		Request.Builder compressedBuilder = builder
				.method(originalRequest.method(), gzip(originalRequest.body()));
		Request compressedRequest = compressedBuilder.build();

		return chain.proceed(compressedRequest);
	}

	/**
	 * Writes the whole body through a gzip sink into memory, so the compressed size is known and
	 * can be reported as the content length.
	 */
	private RequestBody gzip(final RequestBody body) throws IOException {
		Buffer outputBuffer = new Buffer();
		BufferedSink gzipSink = Okio
				.buffer(new GzipSink(outputBuffer));
		body.writeTo(gzipSink);
		// Closing the gzip sink finishes the stream; a snapshot taken before this would lack the
		// final bytes.
		gzipSink.close();

		final ByteString bufferBytes = outputBuffer.snapshot();

		return new RequestBody() {
			@Override
			public MediaType contentType() {
				// Keeps the original media type; only the bytes change.
				return body.contentType();
			}

			@Override
			public long contentLength() {
				return bufferBytes.size();
			}

			@Override
			public void writeTo(BufferedSink bufferedSink) throws IOException {
				bufferedSink.write(bufferBytes);
			}
		};
	}
}
