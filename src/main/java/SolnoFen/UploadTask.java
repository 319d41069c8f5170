/*
 * Uploads data to cloud storage for a command, choosing Azure or AWS from a stored storage type or
 * the current region. execute reads its parameters from the connection configuration. The chosen
 * path repeats the upload while failures carry a RetryableException and attempts remain. Both
 * paths write the iterator id and storage type back, record the last failure as text under
 * _uploadpendingerror instead of throwing, and commit the result.
 */
package SolnoFen;

public class UploadTask extends SnowflakeRestClient implements Operation {

	/**
	 * Passed unchanged to each upload attempt; it stays null unless setProgress is called before
	 * execute.
	 */
	private ByteStreamBuffer progress;
    private Connection2 connection;
	public void setProgress(ByteStreamBuffer progress)
	{
		this.progress = progress;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute(CommandRequest request) throws CoreException {
		// Called before anything below reads connectionConfig or settings.
		this.init(request);
        // The Connection2 attribute feeds RetrySettings for the retry count and the interval.
        this.connection = (Connection2)this.connectionConfig.getAttribute("connection");
        String uploadItId = this.connectionConfig.getParameter("_uploaditeratorid");

        String regionOfUploadObject = this.connectionConfig.getParameter("_storagetype");
        // When no storage type is stored it comes from fetchCurrentRegion. Only "azure" and "aws"
        // are accepted, compared with StringUtils.sameText; anything else throws.
        if(StringUtils.isEmpty(regionOfUploadObject))
        {
            regionOfUploadObject = this.fetchCurrentRegion();
        }

        if(StringUtils.sameText(regionOfUploadObject, "azure"))
        {
            String uploadTableName = this.connectionConfig.getParameter("_uploadtablename");
            this.uploadToAzure(uploadItId, uploadTableName);
        }
        else if(StringUtils.sameText(regionOfUploadObject, "aws"))
        {
            this.applyQueryText(uploadItId);
        }
        else {
            // Thrown before any upload runs or any parameter is written back.
            throw new CoreException("Upload", "Unknown region type " + regionOfUploadObject + ".");
        }

	}

    private void applyQueryText(String uploadIt) throws CoreException
    {
        Exception finalException = null;
        RetryableException re;
        int attempt = 0;
        int maxRetries = RetrySettings.getMaxRetries(this.connection);
        int miliBetweenReties = RetrySettings.getRetryInterval(this.connection);
        // The iterator id is parsed with 0 as the fallback and stored back as text under
        // _uploadobjectidentifier, where the upload reads it.
        int uploadIndex = StringUtils.toInt(uploadIt, 0);
        this.settings.setString("_uploadobjectidentifier", StringUtils.toText(uploadIndex));
        // retries while the failure carries a retryable cause and attempts remain
        while(true)
        {
            try {
                // With maxRetries 3, a retryable failure on attempts 1 to 3 sleeps and retries,
                // and a failure on attempt 4 stops the loop, so up to 4 uploads run.
                ++attempt;
                String objectIdentifier = this.settings.getString("_uploadobjectidentifier");

                S3Requests.putObject(objectIdentifier, this.settings,this.progress);
                break;
            } catch (CoreException e) {
                re = null;
                if(e instanceof RetryableException)
                {
                    re = (RetryableException)e;
                }
                else if(StringUtils.hasCause(e, RetryableException.class))
                {
                    // When the retryable exception is nested, the first one in the cause chain
                    // supplies the retry delay and the recorded error.
                    Throwable innerException = e.getCause();
                    while(innerException != null)
                    {
                        if(innerException instanceof RetryableException)
                        {
                            re = (RetryableException)innerException;
                            break;
                        }
                        innerException = innerException.getCause();
                    }
                }

                if(re == null)
                {
                    finalException = e;
                    break;
                }

                if(attempt > maxRetries)
                {
                    finalException = re;
                    break;
                }

                // A positive retry-after value replaces the interval for this wait and all later
                // ones.
                if(re.getRetryAfter() > 0)
                {
                    miliBetweenReties = re.getRetryAfter();
                }

                if(!StringUtils.isEmpty(this.logFile))
                {
                    Logger.getLogger(this.logFile).log(1, StringUtils.formatMessage("Retrying the request attempt number [{0}] after finding error: {1}", new Object[]{attempt, StringUtils.describe(re)}));
                }

            }
            catch (Exception em)
            {
                // Exceptions that are not CoreException end the loop at once without a retry.
                finalException = em;
                break;
            }

            try
            {
                // An interruption sets the thread's interrupt flag again, ends the loop, and is
                // recorded as the pending error.
                Thread.sleep(miliBetweenReties);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                finalException = e;
                break;
            }
        }


        // These parameters are written and committed whether or not the upload succeeded; a
        // failure shows up only as _uploadpendingerror.
        this.connectionConfig.putParameter("_storagetype", "aws");
        this.connectionConfig.putParameter("_uploaditeratorid", uploadIt);

        if(finalException != null)
        {
            this.connectionConfig.putParameter("_uploadpendingerror", StringUtils.describe(finalException));
        }
        this.connectionConfig.commitResult();

    }

    private void uploadToAzure(String uploadIt, String tableName) throws CoreException
    {
        int miliBetweenRetries = RetrySettings.getRetryInterval(this.connection);
        int maxRetries = RetrySettings.getMaxRetries(this.connection);
        int attempt = 0;
        Exception finalException = null;
        RetryableException re;
        // retries while the failure carries a retryable cause and attempts remain
        while(true)
        {
            try {

                ++attempt;

                // A new uploader is built from the settings on each attempt.
                AzureStorageUploader azureObj = new AzureStorageUploader(this.settings);
                azureObj.uploadToAzure(uploadIt, this.progress);

                break;
            } catch(CoreException em)
            {
                re = null;
                if(em instanceof RetryableException)
                {
                    re = (RetryableException)em;
                }
                else if(StringUtils.hasCause(em, RetryableException.class))
                {
                    Throwable innerException = em.getCause();
                    while(innerException != null)
                    {
                        if(innerException instanceof RetryableException)
                        {
                            re = (RetryableException)innerException;
                            break;
                        }
                        innerException = innerException.getCause();
                    }
                }

                if(re == null)
                {
                    finalException = em;
                    break;
                }

                // Same limit as the AWS path: the attempt after maxRetries retries is the last.
                if(attempt > maxRetries)
                {
                    finalException = re;
                    break;
                }

                if(re.getRetryAfter() > 0)
                {
                    miliBetweenRetries = re.getRetryAfter();
                }
                if(!StringUtils.isEmpty(this.logFile))
                {
                    Logger.getLogger(this.logFile).log(1, StringUtils.formatMessage("Retrying the request attempt number [{0}] after finding error: {1}", new Object[]{attempt, StringUtils.describe(re)}));
                }


            }
            catch (Exception ex)
            {
                finalException = ex;
                break;
            }



            try
            {
                Thread.sleep(miliBetweenRetries);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                finalException = e;
                break;
            }
        }

        // Written and committed whatever the outcome, with any failure text stored under
        // _uploadpendingerror.
        this.connectionConfig.putParameter("_uploaditeratorid", uploadIt);
        this.connectionConfig.putParameter("_storagetype", "azure");
        if(finalException != null)
        {
            this.connectionConfig.putParameter("_uploadpendingerror", StringUtils.describe(finalException));
        }
        this.connectionConfig.commitResult();
    }
}
