/*
 * Publishes printer listing and printing under /printers, with every answer written as JSON. Three
 * print methods share /printers/print, and JAX-RS chooses among them by Content-Type: form and
 * multipart bodies return a MultiPrintResponse from PrintService, a JSON body a list of
 * PrintStatus.
 */
package com.calrilor.tool.server.rest;

import com.calrilor.tool.services.printers.PrintService;
import com.calrilor.tool.services.printers.beans.MultiPrintResponse;
import com.calrilor.tool.services.printers.beans.PrintStatus;
import com.calrilor.tool.services.printers.beans.PrinterBean;
import com.calrilor.tool.services.printers.helper.PlentyPrinterJavaHelper;
import com.calrilor.tool.servlets.beans.printers.PlentyPrintJob;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Lists the printers and prints; the jobs come in the field "printJobs", or as a JSON list of
 * legacy jobs.
 */
@Path("/printers")
@Produces(MediaType.APPLICATION_JSON)
public class PrintersResource {

    @GET
    public List<PrinterBean> getPrinters() {
        return PlentyPrinterJavaHelper.getPrinterDataList();
    }

    @POST
    @Path("/print")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public MultiPrintResponse print(MultivaluedMap<String, String> formData) {
        // A form without printJobs passes null, leaving the empty case to PrintService.
        return PrintService.multiPrintFromFormData(formData.getFirst("printJobs"), formData);
    }

    @POST
    @Path("/print")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public MultiPrintResponse print(FormDataMultiPart multiPart) {
        // An absent printJobs part also becomes null through Optional instead of failing here.
        return PrintService.multiPrintFromMultiPartFormData(Optional.ofNullable(multiPart.getField("printJobs")).map(FormDataBodyPart::getValue).orElse(null), multiPart);
    }

    /**
     * Jackson reads the body into the job list, one PlentyPrintJob per array element.
     */
    @POST
    @Path("/print")
    @Consumes(MediaType.APPLICATION_JSON)
    public List<PrintStatus> print(List<PlentyPrintJob> printJobs) {
        return PrintService.print(printJobs);
    }
}
