// The example start of the stand-in host: runs the scenario in the JSON file named on the command line as Bamboo
// would. Global settings and secret sources are stored through the plug-in's repositories (credentials in plain text
// in the file, encrypted by the plug-in), projects, plans and deployments are declared, builds and deployments run,
// then deletion and move events are published. Prints each run's log, state and errors, and every source's scope
// keys before and after the events. Usage: mvn -q compile exec:java -Dexec.args=stubs/example/scenario.json
package stubs.bamboo;

import com.atlassian.bamboo.chains.events.ChainMovedEvent;
import com.atlassian.bamboo.deployments.environments.events.MultipleEnvironmentsDeletedEvent;
import com.atlassian.bamboo.deployments.projects.events.DeploymentProjectDeletedEvent;
import com.atlassian.bamboo.event.ChainDeletedEvent;
import com.atlassian.bamboo.event.MultipleChainsDeletedEvent;
import com.atlassian.bamboo.event.ProjectDeletedEvent;
import com.atlassian.bamboo.plan.PlanKeys;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.models.domain.setting.SettingType;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.repositories.SettingRepository;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.impl.SettingManagerImpl;
import io.raldavio.smb.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: Example <scenario.json>");
            System.exit(2);
        }
        JsonObject scenario = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        try (BambooHost host = new BambooHost()) {
            declare(host.catalog(), scenario);
            store(host, scenario);
            for (JsonElement item : array(scenario, "builds")) {
                JsonObject build = item.getAsJsonObject();
                HostBuild run = host.newBuild(build.get("job").getAsString(), map(build, "variables"));
                run.run(strings(build, "script"));
                print("Build " + run.getContext().getResultKey(), run);
            }
            for (JsonElement item : array(scenario, "deployments")) {
                JsonObject deployment = item.getAsJsonObject();
                HostDeployment run = host.newDeployment(deployment.get("deploymentProject").getAsLong(),
                        deployment.get("environment").getAsLong(), deployment.get("version").getAsString(), map(deployment, "variables"));
                run.run(strings(deployment, "script"));
                print("Deployment " + run.getContext().getResultKey() + " of version " + deployment.get("version").getAsString(), run);
            }
            printSources(host, "Sources before the events");
            System.out.println("== Events");
            for (JsonElement event : array(scenario, "events")) {
                System.out.println("   " + event);
                host.publish(event(event.getAsJsonObject()));
            }
            printSources(host, "Sources after the events");
        }
    }

    private static void declare(HostCatalog catalog, JsonObject scenario) {
        for (JsonElement item : array(scenario, "projects")) {
            JsonObject project = item.getAsJsonObject();
            String projectKey = project.get("key").getAsString();
            catalog.addProject(projectKey, project.get("name").getAsString());
            for (JsonElement planItem : array(project, "plans")) {
                JsonObject plan = planItem.getAsJsonObject();
                String planKey = plan.get("key").getAsString();
                catalog.addPlan(projectKey, planKey, plan.get("name").getAsString());
                declareJobs(catalog, planKey, plan);
                for (JsonElement branchItem : array(plan, "branches")) {
                    JsonObject branch = branchItem.getAsJsonObject();
                    catalog.addBranch(planKey, branch.get("key").getAsString(), branch.get("name").getAsString());
                    declareJobs(catalog, branch.get("key").getAsString(), branch);
                }
            }
        }
        for (JsonElement item : array(scenario, "deploymentProjects")) {
            JsonObject deploymentProject = item.getAsJsonObject();
            long id = deploymentProject.get("id").getAsLong();
            catalog.addDeploymentProject(id, deploymentProject.get("name").getAsString(), deploymentProject.get("plan").getAsString());
            for (JsonElement environment : array(deploymentProject, "environments")) {
                catalog.addEnvironment(id, environment.getAsJsonObject().get("id").getAsLong(), environment.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    private static void declareJobs(HostCatalog catalog, String planKey, JsonObject plan) {
        for (JsonElement job : array(plan, "jobs")) {
            catalog.addJob(planKey, job.getAsJsonObject().get("key").getAsString(), job.getAsJsonObject().get("name").getAsString());
        }
    }

    /** Global settings by name (a boolean or an integer), and sources as the plug-in stores them. */
    private static void store(BambooHost host, JsonObject scenario) throws Exception {
        SettingRepository settings = host.getBean(SettingRepository.class);
        JsonObject settingValues = scenario.has("settings") ? scenario.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> setting : settingValues.entrySet()) {
            JsonPrimitive value = setting.getValue().getAsJsonPrimitive();
            // Any JSON value that is not a boolean is treated as an integer setting.
            SettingType type = value.isBoolean() ? SettingType.BOOLEAN : SettingType.INTEGER;
            settings.add(new Setting(0, setting.getKey(), SettingManagerImpl.SCOPE_GLOBAL, type, type.parse(value.getAsString())));
        }
        Serializer serializer = host.getBean(Serializer.class);
        SourceRepository sources = host.getBean(SourceRepository.class);
        for (JsonElement item : array(scenario, "sources")) {
            JsonObject source = item.getAsJsonObject();
            // A source without an id gets a fresh guid before it is deserialised, so a scenario
            // may leave ids out.
            if (!source.has("id")) {
                source.addProperty("id", Utils.generateGuid());
            }
            sources.add(serializer.deserialize(source.toString(), Source.class));
        }
    }

    private static Object event(JsonObject event) {
        return switch (event.get("event").getAsString()) {
            case "projectDeleted" -> new ProjectDeletedEvent(event.get("key").getAsString());
            case "planDeleted" -> new ChainDeletedEvent(PlanKeys.getPlanKey(event.get("key").getAsString()));
            case "plansDeleted" -> new MultipleChainsDeletedEvent(strings(event, "keys").stream().map(PlanKeys::getPlanKey).toList());
            case "planMoved" -> new ChainMovedEvent(PlanKeys.getPlanKey(event.get("from").getAsString()),
                    PlanKeys.getPlanKey(event.get("to").getAsString()));
            case "deploymentProjectDeleted" -> new DeploymentProjectDeletedEvent(event.get("id").getAsLong());
            // Each id is read as text and parsed with Long.valueOf, so ids may be JSON strings or
            // whole numbers, but 5.0 fails.
            case "environmentsDeleted" -> new MultipleEnvironmentsDeletedEvent(strings(event, "ids").stream().map(Long::valueOf).toList());
            // An unknown event name ends the run here, inside the host's try, so the host is still
            // closed.
            default -> throw new IllegalArgumentException("Unknown event: " + event);
        };
    }

    private static void print(String title, HostRun run) {
        System.out.println("== " + title);
        run.getLog().forEach(line -> System.out.println("   | " + line));
        System.out.println("   State: " + run.getState() + (run.getErrors().isEmpty() ? "" : ", errors: " + run.getErrors()));
    }

    private static void printSources(BambooHost host, String title) {
        System.out.println("== " + title);
        List<Source> sources = new ArrayList<>(host.getBean(SourceRepository.class).getAll());
        // Sorted by name so both listings come out in the same order.
        sources.sort(Comparator.comparing(source -> source.name));
        for (Source source : sources) {
            System.out.println("   " + source.name + " (" + source.type + "): " + (source.isScopeGlobal ? "global" : source.scopeKeys));
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        // A missing array reads as empty, so every section of the scenario is optional.
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static List<String> strings(JsonObject object, String name) {
        List<String> strings = new ArrayList<>();
        array(object, name).forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private static Map<String, String> map(JsonObject object, String name) {
        Map<String, String> map = new LinkedHashMap<>();
        if (object.has(name)) {
            object.getAsJsonObject(name).entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue().getAsString()));
        }
        return map;
    }
}
