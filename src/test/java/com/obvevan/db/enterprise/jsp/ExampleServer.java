package com.obvevan.db.enterprise.jsp;

import com.obvevan.db.server.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Runs the tag library's example: the stand-in database server on a copy of stubs/db, and
 * Tomcat serving src/test/webapp. Ports from the system properties db.port (4080) and
 * http.port (8080); run from the repository root.
 */
public class ExampleServer
{
    static final String SAMPLE_DB = "stubs/db";
    static final String WEBAPP = "src/test/webapp";

    public static void main(String[] args)
        throws Exception
    {
        int dbPort = Integer.getInteger("db.port", 4080).intValue();
        int httpPort = Integer.getInteger("http.port", 8080).intValue();

        startDatabase(dbPort);
        Tomcat tomcat = startTomcat(httpPort, dbPort);
        System.out.println("http://localhost:" + httpPort + "/example.jsp");
        tomcat.getServer().await();
    }

    /**
     * Starts the server on a copy of the sample database, with a config file naming that copy
     * and the port.
     */
    static Server startDatabase(int port)
        throws Exception
    {
        Path dir = Files.createTempDirectory("dbxml-example");
        Path db = dir.resolve("db");
        Path sample = Paths.get(SAMPLE_DB);
        try (Stream<Path> files = Files.walk(sample))
        {
            for (Path p : (Iterable<Path>)files::iterator)
                Files.copy(p, db.resolve(sample.relativize(p).toString()));
        }
        Path config = dir.resolve("system.xml");
        Files.write(config, ("<system><server port=\"" + port + "\"/><database home=\""
            + db + "\"/></system>").getBytes(StandardCharsets.UTF_8));
        return new Server(config.toString());
    }

    /**
     * Serves the example pages; the page reads the database port from the context parameter
     * db.port.
     */
    static Tomcat startTomcat(int port, int dbPort)
        throws Exception
    {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat-example").toString());
        tomcat.setPort(port);
        tomcat.getConnector();

        Context ctx = tomcat.addWebapp("", new File(WEBAPP).getAbsolutePath());
        ctx.addParameter("db.port", String.valueOf(dbPort));
        // The tag classes and META-INF/dbxml.tld come from the class loader that loaded this class
        // (under exec:java not the system one); Jasper finds the .tld by scanning it.
        ctx.setParentClassLoader(ExampleServer.class.getClassLoader());

        tomcat.start();
        return tomcat;
    }
}
