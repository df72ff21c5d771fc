package com.smart.drip.methods;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

// Implements the UncaughtExceptionHandler interface
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{

    Context context;
    /**
     * Always a bare \n, not the platform line separator, so the report layout is the same
     * everywhere.
     */
    private final String LINE_SEPARATOR = "\n";
        /* Constructor for ExceptionHandler, saves the Context */
    public ExceptionHandler(Activity context)
    {
        this.context = context;
    }

    /**
     * Runs on the crashing thread. It builds a text report of the stack trace followed by build
     * details, and nothing is written to disk.
     */
    public void uncaughtException(Thread thread, Throwable exception)
    {
        // printStackTrace writes the full trace, including any Caused by chain, into this buffer
        // instead of stderr.
        StringWriter stackTrace = new StringWriter();
        // Outputs the stack trace from the exception
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        // Consumer-visible brand of the device
        String brand = android.os.Build.BRAND;
        // Name of the industrial design
        String device = android.os.Build.DEVICE;
        // Android device model, such as Nexus 5, Lenovo F1, ...
        String model = android.os.Build.MODEL;
        // Build.ID is the firmware build label, not an identifier of this one device, whatever the
        // variable name says.
        String androidId = android.os.Build.ID;
        // The name of the overall product
        String product = Build.PRODUCT;
        // The SDK version of the framework
        String sdkVersion = Build.VERSION.SDK;
        // The end-user-visible version string, such as "1.0" or "3.4b5"
        // Marshmallow = 6.0, Lollipop = 5.0
        String version = Build.VERSION.RELEASE;
        // The internal value used by the underlying source control to represent this build
        String versionIncremental = Build.VERSION.INCREMENTAL;
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        // StringBuilder takes the StringWriter through toString, so the whole trace lands here.
        errorReport.append(stackTrace);
        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(brand);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(device);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(model);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(androidId);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(product);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(sdkVersion);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(version);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(versionIncremental);
        errorReport.append(LINE_SEPARATOR);
        // On Android, System.out goes to logcat under the System.out tag. This is the report's
        // only output.
        System.out.println(errorReport.toString());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }


}
