package SolnoFen;

/**
 * An HTTP client that fetches a URL and hands the reply to an HttpEventSink: the body through
 * transfer (between transferStarted and transferEnded), errors through error and log lines through
 * log. A failed fetch throws WrappedErrorException. setOption(0) leaves redirects unfollowed,
 * setOption(1) follows them.
 */
public class HttpTransfer extends HttpClientBase
{
    private final HttpEventSink sink;

    public HttpTransfer(HttpEventSink sink) {
        super(sink, null);
        this.sink = sink;
    }

    public void setOption(int followRedirects) {
        setFollowRedirects(followRedirects);
    }

    public void fetch(String url) {
        try {
            sendRequest(url);
        } catch (DriverException e) {
            throw new WrappedErrorException(e);
        }
        byte[] body = getResponseData();
        this.sink.transferStarted(1);
        this.sink.transfer(1, 0, body.length, body);
        this.sink.transferEnded(1);
    }

    @Override
    public void notifyError(int code, String description, String location) {
        this.sink.error(code, description);
    }

    @Override
    public void notifyStatus(int level, String description) {
        this.sink.log(level, description, "Info");
    }
}
