package prirono;

public interface PolicyCheck {
    /**
     * One shared PassThroughFilter instance is used as the default.
     */
    PolicyCheck defaultPolicy = new PassThroughFilter();

    boolean check(boolean forHttps, int port, HttpResponse response);
}
