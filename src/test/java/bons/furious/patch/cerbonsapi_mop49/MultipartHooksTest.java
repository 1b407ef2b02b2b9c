package bons.furious.patch.cerbonsapi_mop49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity;
import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartEntity;

import org.junit.jupiter.api.Test;

class MultipartHooksTest {
    static class Parts implements MultipartEntity {
    }

    static class Aware implements MultipartAwareEntity {
    }

    static class Both implements MultipartEntity, MultipartAwareEntity {
    }

    @Test
    void eachEntityGetsItsKindAwareBeforeMultipart() {
        assertEquals(MultipartHooks.PLAIN, MultipartHooks.kindOf(new Object()));
        assertEquals(MultipartHooks.PLAIN, MultipartHooks.kindOf(null));
        assertEquals(MultipartHooks.MULTIPART, MultipartHooks.kindOf(new Parts()));
        assertEquals(MultipartHooks.AWARE, MultipartHooks.kindOf(new Aware()));
        assertEquals(MultipartHooks.AWARE, MultipartHooks.kindOf(new Both()));
    }
}
