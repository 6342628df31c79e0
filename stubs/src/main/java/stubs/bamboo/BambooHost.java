// Stand-in for the Bamboo server hosting the plug-in: a Spring context holding the host's services (ActiveObjects,
// secret encryption, SAL requests, events, build loggers, the catalog of plans and deployments, UPM licences) and a
// scan of io.raldavio.smb as Bamboo's Spring scanner does; the modules atlassian-plugin.xml names, made fresh by
// autowiring for each build or deployment; the ao module's entities migrated at start.
package stubs.bamboo;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.RawEntity;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BambooHost implements AutoCloseable {
    private static final List<String> MODULE_ELEMENTS =
            List.of("preBuildQueuedAction", "preBuildAction", "preDeploymentQueuedAction", "preDeploymentAction");

    static {
        // Oracle's request signing sends a Host header, which java.net.http refuses unless allowed before its first use
        if (System.getProperty("jdk.httpclient.allowRestrictedHeaders") == null) {
            System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host");
        }
    }

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final HostActiveObjects activeObjects = new HostActiveObjects("smb-" + UUID.randomUUID());
    private final HostCatalog catalog = new HostCatalog();
    private final HostEventPublisher eventPublisher = new HostEventPublisher();
    private final Map<String, Class<?>> modules = new HashMap<>();
    private final AtomicInteger runs = new AtomicInteger();

    public BambooHost() {
        try {
            Document plugin = readPluginXml();
            activeObjects.migrate(entities(plugin));
            for (String element : MODULE_ELEMENTS) {
                NodeList found = plugin.getElementsByTagName(element);
                if (found.getLength() > 0) {
                    modules.put(element, load(((Element) found.item(0)).getAttribute("class")));
                }
            }
            ConfigurableListableBeanFactory beans = context.getBeanFactory();
            beans.registerSingleton("activeObjects", activeObjects);
            beans.registerSingleton("secretEncryptionService", new HostEncryptionService());
            beans.registerSingleton("marshallingRequestFactory", new HostRequestFactory());
            beans.registerSingleton("eventPublisher", eventPublisher);
            beans.registerSingleton("buildLoggerManager", new HostBuildLoggerManager());
            beans.registerSingleton("hostCatalog", catalog);
            beans.registerSingleton("pluginLicenseManager", new HostLicenseManager());
            context.scan("io.raldavio.smb");
            context.refresh();
        } catch (RuntimeException ex) {
            close();
            throw ex;
        }
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public <T> T getBean(String name, Class<T> type) {
        return context.getBean(name, type);
    }

    public HostCatalog catalog() {
        return catalog;
    }

    /** A build of a declared job (or plan) key such as PROJ-PLAN-JOB1, with its variables. */
    public HostBuild newBuild(String jobKey, Map<String, String> variables) {
        ImmutablePlan plan = catalog.getPlanByKey(PlanKeys.getPlanKey(jobKey));
        if (plan == null) {
            throw new IllegalArgumentException("Not declared: " + jobKey);
        }
        return new HostBuild(this, plan, runs.incrementAndGet(), variables);
    }

    /** A deployment to a declared environment; its variables are also the environment's variables. */
    public HostDeployment newDeployment(long deploymentProjectId, long environmentId, String versionName, Map<String, String> variables) {
        Environment environment = catalog.getEnvironment(deploymentProjectId, environmentId);
        catalog.setEnvironmentVariables(environmentId, variables);
        return new HostDeployment(this, environment, runs.incrementAndGet(), versionName, variables);
    }

    public void publish(Object event) {
        eventPublisher.publish(event);
    }

    @Override
    public void close() {
        context.close();
        activeObjects.close();
    }

    /** A fresh instance of the module atlassian-plugin.xml declares with this element, or null when none. */
    <T> T module(String element, Class<T> type) {
        Class<?> moduleClass = modules.get(element);
        return moduleClass == null ? null : type.cast(context.getAutowireCapableBeanFactory().createBean(moduleClass));
    }

    private static Document readPluginXml() {
        try (InputStream in = BambooHost.class.getClassLoader().getResourceAsStream("atlassian-plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("atlassian-plugin.xml is not on the class path");
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception ex) {
            throw ex instanceof RuntimeException runtime ? runtime : new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RawEntity<?>>[] entities(Document plugin) {
        List<Class<?>> entities = new ArrayList<>();
        NodeList found = plugin.getElementsByTagName("ao");
        for (int i = 0; i < found.getLength(); i++) {
            NodeList names = ((Element) found.item(i)).getElementsByTagName("entity");
            for (int j = 0; j < names.getLength(); j++) {
                entities.add(load(names.item(j).getTextContent()));
            }
        }
        return entities.toArray(new Class[0]);
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className.trim(), true, BambooHost.class.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("atlassian-plugin.xml names an unknown class: " + className, ex);
        }
    }
}
