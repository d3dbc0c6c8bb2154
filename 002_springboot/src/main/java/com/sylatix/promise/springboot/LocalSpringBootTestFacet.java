/*
 * Turns a generated test class definition into a Spring Boot test that runs against a server on a
 * random port. apply fetches the class definition from the container, then adds imports,
 * annotations and a default superclass. The annotation text is built from two lists of
 * configuration class names and profile names, which are copied when the facet is constructed. The
 * ActiveProfiles import and annotation appear only when at least one profile is set. The Builder
 * collects the names without duplicates before building the facet.
 */
package com.sylatix.promise.springboot;

import com.sylatix.promise.AbstractFacet;
import com.sylatix.promise.ClassDefinition;
import com.sylatix.promise.ContractContainer;
import com.sylatix.promise.ContractContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

public class LocalSpringBootTestFacet extends AbstractFacet {

    private final List<String> configurations;

    private final List<String> profiles;

    /**
     * With no configurations and no profiles, the SpringBootTest annotation has no classes
     * attribute and no ActiveProfiles annotation is added.
     */
    public LocalSpringBootTestFacet() {
        this(new ArrayList<String>(), new ArrayList<String>());
    }

    public LocalSpringBootTestFacet(Collection<String> configurations, Collection<String> profiles) {
        if (configurations == null) {
            throw new IllegalArgumentException("The configuration list provided is null");
        }
        if (profiles == null) {
            throw new IllegalArgumentException("The profile list provided is null");
        }
        // The lists are copied, so later changes to the caller's collections do not reach the
        // generated annotations.
        this.configurations = new ArrayList<>(configurations);
        this.profiles = new ArrayList<>(profiles);
    }

    protected List<String> getConfigurations() {
        return configurations;
    }

    protected List<String> getProfiles() {
        return profiles;
    }

    @Override
    public void apply(ContractContainer container) {
        ClassDefinition def = ContractContainerUtil.prepareRestAssuredClassDefinition(container);
        addImports(def);
        addAnnotations(def);
        // This runs last, so a superclass already set on the definition is kept rather than
        // replaced.
        setExtendsIfNotPresent(def);
    }

    protected void addImports(ClassDefinition def) {
        addImport(def, RunWith.class);
        addImport(def, SpringRunner.class);
        addImport(def, SpringBootTest.class);
        if (!getProfiles().isEmpty()) {
            addImport(def, ActiveProfiles.class);
        }
    }

    protected void addAnnotations(ClassDefinition def) {
        // An existing runner annotation is left in place, and no second RunWith is added.
        if (!isRunWithAnnotationPresent(def)) {
            addAnnotation(def, "@RunWith(SpringRunner.class)");
        }
        addSpringBootTestAnnotation(def);
        if (!getProfiles().isEmpty()) {
            addActiveProfilesAnnotation(def);
        }
    }

    private boolean isRunWithAnnotationPresent(ClassDefinition def) {
        for (String annotation : def.getAnnotations()) {
            // This is a substring match, so for example "@RunWith(Parameterized.class)" also
            // counts as present.
            if (annotation.contains("@RunWith")) {
                return true;
            }
        }
        return false;
    }

    protected void setExtendsIfNotPresent(ClassDefinition def) {
        // The default superclass sets the RestAssured port from the injected server port before
        // each test, which pairs with the RANDOM_PORT web environment.
        if (def.getExtends() == null) {
            addImport(def, LocalSpringBootTestSupport.class);
            def.setExtends("LocalSpringBootTestSupport");
        }
    }

    protected void addSpringBootTestAnnotation(ClassDefinition def) {
        StringBuilder configBuilder = new StringBuilder();
        configBuilder.append("@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT");

        // Example: configurations ["AppConfig", "TestConfig"] give "@SpringBootTest(webEnvironment
        // = SpringBootTest.WebEnvironment.RANDOM_PORT, classes={AppConfig.class,
        // TestConfig.class})". Each name is appended as given, with ".class" after it.
        if (getConfigurations() != null && !getConfigurations().isEmpty()) {
            configBuilder.append(", classes={");

            boolean isFirstConfig = true;
            for (String config : getConfigurations()) {
                // The separator goes before every entry except the first, so no trailing comma
                // appears.
                if (isFirstConfig) {
                    isFirstConfig = false;
                } else {
                    configBuilder.append(", ");
                }
                configBuilder.append(config).append(".class");
            }
            configBuilder.append("}");
        }

        configBuilder.append(")");
        addAnnotation(def, configBuilder.toString());
    }

    protected void addActiveProfilesAnnotation(ClassDefinition def) {
        StringBuilder profileBuilder = new StringBuilder();
        profileBuilder.append("@ActiveProfiles({");
        boolean isFirstProfile = true;
        for (String profile : getProfiles()) {
            if (isFirstProfile) {
                isFirstProfile = false;
            } else {
                profileBuilder.append(", ");
            }
            // Each profile name is placed between double quotes exactly as given.
            profileBuilder.append("\"").append(profile).append("\"");
        }
        profileBuilder.append("})");
        addAnnotation(def, profileBuilder.toString());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * LinkedHashSets drop repeated names and keep first-insertion order, so calling
     * addProfile("dev") twice yields one "dev".
     */
    static class Builder {
        final Set<String> configurations = new LinkedHashSet<>();
        final Set<String> profiles = new LinkedHashSet<>();

        public Builder addConfiguration(String configClass) {
            configurations.add(configClass);
            return this;
        }

        public Builder addProfile(String profile) {
            profiles.add(profile);
            return this;
        }

        /**
         * Each call returns a new list, so the built facet does not share state with the builder.
         */
        protected List<String> getConfigurations() {
            return new ArrayList<>(configurations);
        }

        protected List<String> getProfiles() {
            return new ArrayList<>(profiles);
        }

        public LocalSpringBootTestFacet build() {
            return new LocalSpringBootTestFacet(getConfigurations(), getProfiles());
        }
    }
}
