package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;

import unnamed.GPExecuteTask;
import unnamed.GPJobStatusParameters;
import unnamed.GPJobStatusTask;
import unnamed.GPSubmitJobTask;
import unnamed.GPExecuteParameters;

/**
 * Client for one geoprocessing task URL. It keeps the output and processing spatial references
 * that are added to execute and submitJob requests.
 */
public class Geoprocessor {

  private String url;

  private SpatialReference outSR;

  private SpatialReference processSR;

  private UserCredentials credentials;

    /**
     * No credentials are kept, so requests go out unauthenticated.
     */
    public Geoprocessor(String url) {
      this.url = url;
    }

    public Geoprocessor(String url, UserCredentials creds) {
      this.url = url;
      // Stores creds.getCopy() rather than the caller's object; null credentials stay null.
      this.credentials = creds == null ? null : creds.getCopy();
    }

    public String getUrl() {
      return this.url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public SpatialReference getOutSR() {
      return this.outSR;
    }

    public SpatialReference getProcessSR() {
      return this.processSR;
    }

    public void setOutSR(SpatialReference outSR) {
      this.outSR = outSR;
    }

    public void setProcessSR(SpatialReference sr) {
      this.processSR = sr;
    }

    /**
     * Executes a task to return the task output synchronously.
     * 
     * @param params
     *        Input parameters for the geoprocessing task.
     */
    public GPResultResource execute(List<GPParameter> params)
        throws IOException {
      GPExecuteParameters request = new GPExecuteParameters(
        params);
      request.setOutSR(this.outSR);
      request.setProcessSR(this.processSR);
      GPExecuteTask executor = new GPExecuteTask(
        request, this.url, this.credentials);
      return executor.execute();
    }

    /**
     * Submits the job and returns the job information. The inputs and other
     * execution parameters are passed as a list of GPParameters.
     * 
     * @param params
     *        Input parameters for the geoprocessing task.
     */
    public GPJobResource submitJob(List<GPParameter> params)
        throws IOException {
      GPExecuteParameters request = new GPExecuteParameters(params);
      request.setOutSR(this.outSR);
      request.setProcessSR(this.processSR);
      // This marks the request as an asynchronous job submission; otherwise it matches execute.
      request.setSubmitJob();
      GPSubmitJobTask executor = new GPSubmitJobTask(request, this.url,
        this.credentials);
      return executor.execute();
    }

    /**
     * Checks and returns the status of the job. The job status can be the job
     * message and values of output GPParameters.
     */
    public GPJobResource checkJobStatus(String jobId) throws IOException {
      GPJobStatusParameters request = new GPJobStatusParameters(jobId);
      // Job status requests carry no spatial references.
      GPJobStatusTask executor = new GPJobStatusTask(request, this.url, this.credentials, (byte) 0);
      return executor.execute();
    }

    /**
     * Retrieves the result of job execution in non-image format.
     */
    public GPParameter getResultData(String jobId, String paramName)
        throws IOException {
      return fetchResult(jobId, paramName, false);
    }

    /**
     * Retrieves the result of job execution in image format.
     */
    public GPParameter getResultImage(String jobId, String paramName)
        throws IOException {
      return fetchResult(jobId, paramName, true);
    }
    
    private GPParameter fetchResult(String jobId, String paramName, boolean image) throws IOException {
      HashMap<String, String> requestParams = new HashMap<String, String>();
      // Image results get no returnType; data results ask for returnType=data.
      if(!image) {
        requestParams.put("returnType", "data");
      }
      
      // outSR is only sent when one is set and its ID is zero or more.
      if(this.outSR != null && this.outSR.getID() >= 0) {
        requestParams.put("outSR" , String.valueOf(this.outSR.getID()));
      }
      // A base URL "T", job "j1" and parameter "out" give "T/jobs/j1/results/out"; jobId and
      // paramName are joined as given, without encoding.
      String fullUrl = this.url +"/jobs/" +jobId +"/results/" +paramName;
      // Credentials are created for the task URL, not for the full result URL.
      JsonParser jp = JsonHandler.requestJson(fullUrl, requestParams, Credentials.create(this.url, this.credentials));
      return GPParameter.createFromJson(jp);
    }
}
