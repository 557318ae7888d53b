/*
 * Subclasses supply their request, typed as ExportResult, through createRequest.
 */
package jobs;

public abstract class ExportJob {

  protected abstract ExportResult createRequest();

}
