package com.dravera.visu;

import org.junit.jupiter.api.Test;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.PlainException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.CryptoKeys;
import com.dravera.visu.common.utils.RsaSignatures;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.logic.servers.Backend;
import com.dravera.visu.model.definitions.RuleDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.enums.RuleType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static com.dravera.visu.logic.servers.Backend.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The rules the foundations carry: a validation rule's parameters, and the signed manifests that
 * the tile definitions must match before the program starts.
 */
class FoundationTest {

    /** Gives the test the configuration's properties, to point the tile folder elsewhere. */
    private static final class Config extends ConfigFileConstants {
        static String tileFolder(String folder) {
            return (String) properties.setProperty(TILE_DEFINITIONS_LOCATION_KEY, folder);
        }
    }

    private static JsonObject rule(String rule, String... parameters) {
        JsonObject json = new JsonObject();
        json.addProperty(RuleDefinition.RULE_KEY, rule);
        JsonArray array = new JsonArray();
        Stream.of(parameters).forEach(array::add);
        json.add(RuleDefinition.PARAMETERS_KEY, array);
        return json;
    }

    @Test
    void ruleNeedsTheParametersItsValidatorReads() throws Exception {
        RuleDefinition ranges = RuleDefinition.fromJson(rule("NO_OVERLAPPING_RANGES", "from", "to"));
        assertEquals(RuleType.NO_OVERLAPPING_RANGES, ranges.getRule());
        assertEquals(List.of("from", "to"), ranges.getParameters());
        assertEquals(RuleType.VARIABLE_EXISTS, RuleDefinition.fromJson(rule("variable_exists")).getRule());
        // One, two and three parameters short of the minimum are refused.
        for (JsonObject shortRule : List.of(rule("NOT_EQUALS"), rule("NO_OVERLAPPING_RANGES", "from"),
                rule("GREATER_THAN_FRACTION_OF_DIFFERENCE", "a", "b"))) {
            assertThrows(ValidationDefinitionException.class, () -> RuleDefinition.fromJson(shortRule));
        }

        // An expression script is expression, severity, message key, then "name:TYPE" lines.
        RuleDefinition script = RuleDefinition.fromJson(rule("EXPR_SCRIPT", "min < max", "ERROR", "visu.minBelowMax",
                "min:NUMBER", "max:NUMBER", "label"));
        assertEquals(6, script.getParameters().size());
        assertThrows(ValidationDefinitionException.class, () -> RuleDefinition.fromJson(rule("EXPR_SCRIPT", "min < max", "ERROR")));
        // An unknown severity or property type is not refused but throws, as ExpressionValidator says.
        assertThrows(IllegalArgumentException.class, () -> RuleDefinition.fromJson(rule("EXPR_SCRIPT", "true", "LOUD", "key")));
        assertThrows(IllegalArgumentException.class, () -> RuleDefinition.fromJson(rule("EXPR_SCRIPT", "true", "ERROR", "key", "min:DATE")));
    }

    @Test
    void shippedTilesLoadAndAChangedTileStopsTheLoading() throws Exception {
        Backend.controller();
        // The start loads the shipped definitions from the configured folder.
        DefinitionLoader shipped = DefinitionLoader.load();
        assertEquals(Set.of("Label", "Button", "Gauge", "Chart"), Set.copyOf(shipped.getTiles().stream().map(TileDefinition::getType).toList()));

        Path shippedFolder = Path.of(ConfigFileConstants.getTileDefinitionsLocation());
        Path copy = Files.createTempDirectory("visu-tiles");
        try (Stream<Path> files = Files.walk(shippedFolder)) {
            for (Path file : files.toList()) {
                Files.copy(file, copy.resolve(shippedFolder.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The folder is resolved against the install folder, the parent of the shipped one.
        String before = Config.tileFolder(shippedFolder.getParent().toAbsolutePath().relativize(copy.toAbsolutePath()).toString());
        try {
            assertEquals(4, DefinitionLoader.load().getTiles().size());

            // The gauge's ranges keep one of the two columns their rule compares.
            File gauge = copy.resolve("gauge").resolve(DefinitionLoader.TILE_FILE).toFile();
            JsonObject definition = json(Files.readString(gauge.toPath()));
            for (JsonElement property : definition.getAsJsonArray("properties")) {
                if (property.getAsJsonObject().get("name").getAsString().equals("ranges")) {
                    property.getAsJsonObject().getAsJsonArray("validation").get(0).getAsJsonObject()
                            .getAsJsonArray(RuleDefinition.PARAMETERS_KEY).remove(1);
                }
            }
            Files.writeString(gauge.toPath(), definition.toString(), StandardCharsets.UTF_8);
            assertThrows(PlainException.class, DefinitionLoader::load);
            // Without its manifest the tile is refused too.
            Files.delete(gauge.toPath().resolveSibling(DefinitionLoader.TILE_MANIFEST));
            assertThrows(PlainException.class, DefinitionLoader::load);

            // Signed again, the manifest passes, and the rule refuses the whole tile.
            RsaSignatures.writeSignatures(CryptoKeys.getPrivateKey(), List.of(gauge), gauge.getParentFile(),
                    new File(gauge.getParentFile(), DefinitionLoader.TILE_MANIFEST));
            CorruptedFileException e = assertThrows(CorruptedFileException.class, DefinitionLoader::load);
            assertInstanceOf(ValidationDefinitionException.class, e.getCause());
        } finally {
            Config.tileFolder(before);
        }
        assertEquals(4, DefinitionLoader.load().getTiles().size());
    }
}
