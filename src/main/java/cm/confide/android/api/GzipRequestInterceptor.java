package cm.confide.android.api;

import java.io.FileNotFoundException;
import java.io.IOException;

import o.DC;
import o.DD;
import o.DH;
import o.Dt;
import o.Dv;
import o.Dw;
import o.Fd;
import o.Fg;
import o.Fi;
import o.Fm;
import o.Fp;

/**
 * Gzips request bodies before sending and marks them with a gzip Content-Encoding header.
 */
final class GzipRequestInterceptor implements Dv {
	@Override
	public final DH intercept(Dv.if_ chain)
			throws IOException {
		DC originalRequest = chain.ˏ;
		// Requests without a body, or that already carry a Content-Encoding, pass through
		// unchanged so nothing is compressed twice.
		if (originalRequest.ˏ == null
				|| originalRequest.ˎ.ˊ("Content-Encoding") != null) {
			return chain.ˊ(originalRequest, chain.ˊ, chain.ˋ, chain.ˎ);
		}

		DC.if_ builder = new DC.if_(originalRequest);
		// replace any existing Content-Encoding header with "gzip"
		Dt.if_ headersBuilder = builder.ˎ;
		Dt.if_.ˎ("Content-Encoding", "gzip");
		headersBuilder.ˊ("Content-Encoding");
		headersBuilder.ˊ.add("Content-Encoding");
		headersBuilder.ˊ.add("gzip".trim());
		DC.if_ compressedBuilder = builder
				.ˊ(originalRequest.ˋ, gzip(originalRequest.ˏ));
		if (compressedBuilder.ˊ == null) {
			throw new IllegalStateException("url == null");
		}
		DC compressedRequest = new DC(compressedBuilder);

		return chain.ˊ(compressedRequest, chain.ˊ, chain.ˋ, chain.ˎ);
	}

	/**
	 * Compresses the whole body into memory up front so the new body can report an exact content
	 * length.
	 */
	private DD gzip(final DD body) throws FileNotFoundException {
		Fd outputBuffer = new Fd();
		Fg gzipSink = Fp
				.ˊ(new Fm(outputBuffer));
		body.writeTo(gzipSink);
		// Closed before the buffer is read so all compressed output has been written into it.
		gzipSink.close();

		final Fi bufferBytes = outputBuffer.ˍ();

		return new DD() {
			@Override
			public Dw contentType() {
				// The content type stays that of the uncompressed body; only the encoding changes.
				return body.contentType();
			}

			@Override
			public long contentLength() {
				return bufferBytes.ʼ();
			}

			@Override
			public void writeTo(Fg bufferedSink) {
				bufferedSink.ˋ(bufferBytes);
			}
		};
	}
}
