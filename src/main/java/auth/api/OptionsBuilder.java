package auth.api;

public final class OptionsBuilder {

    /**
     * This is boxed, so it must stay non-null, because the CredentialsOptions constructor unboxes
     * it.
     */
    protected Boolean include;

    protected String openid2;


    public OptionsBuilder()
    {
        // By default the force-save flag is false and the log session id is null.
        include = false;
    }


    /**
     * Constructs a new builder based on an existing set of options.
     *
     * @param options The base of the options to set.
     */

    public OptionsBuilder(CredentialsOptions options)
    {
        CredentialsOptions.getConsumerPackage(options);
        // Copies the force-save flag and the log session id from the given options.
        this.include = CredentialsOptions.isForceSaveDialog(options);
        openid2 = CredentialsOptions.getLogSessionId(options);
    }


    /**
     * Sets the log session id.
     *
     * @param ratio The log session id.
     * @return This builder.
     */

    public final OptionsBuilder setLogSessionId(String ratio)
    {
        this.openid2 = ratio;
        return this;
    }

}
