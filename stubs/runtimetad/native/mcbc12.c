/*
 * Stand-in for the RuntimeTAD target communication library mcbc12: no target device can be had,
 * so a connection over RS232 or a plug-in is taken as opened once its connection string is given.
 * A memory dump ("RtTAD_file;<path>") is really read: the file starts with "RTTADDMP", then holds
 * memory blocks ("MBLK", 4-byte address, 4-byte length, data) and ends with the ELF image
 * ("ELF ", 4-byte length, the ELF file), which is written to the temporary folder. The results
 * are the error codes RuntimeTADCom.getErrorDescription describes.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "mcbc12.h"

#define DUMP_PREFIX "RtTAD_file;"

static int opened;

static int read_u32(FILE *file, uint32_t *value)
{
    unsigned char bytes[4];
    if (fread(bytes, 1, 4, file) != 4) {
        return 0;
    }
    *value = bytes[0] | bytes[1] << 8 | bytes[2] << 16 | (uint32_t)bytes[3] << 24;
    return 1;
}

static int open_dump(FILE *file)
{
    char tag[8];
    uint32_t address, length;
    long size;

    fseek(file, 0, SEEK_END);
    size = ftell(file);
    rewind(file);
    if (fread(tag, 1, 8, file) != 8) {
        return 12;
    }
    if (memcmp(tag, "RTTADDMP", 8) != 0) {
        return 13;
    }
    while (fread(tag, 1, 4, file) == 4) {
        if (memcmp(tag, "MBLK", 4) == 0) {
            if (!read_u32(file, &address) || !read_u32(file, &length)) {
                return 12;
            }
            if (ftell(file) + (long)length > size || fseek(file, length, SEEK_CUR) != 0) {
                return 14;
            }
        } else if (memcmp(tag, "ELF ", 4) == 0) {
            char path[4096];
            char *elf;
            FILE *out;
            const char *tmp = getenv("TMPDIR");

            if (!read_u32(file, &length) || length < 4 || ftell(file) + (long)length > size) {
                return 16;
            }
            elf = malloc(length);
            if (elf == NULL) {
                return 2;
            }
            if (fread(elf, 1, length, file) != length) {
                free(elf);
                return 12;
            }
            if (memcmp(elf, "\177ELF", 4) != 0) {
                free(elf);
                return 16;
            }
            snprintf(path, sizeof path, "%s/RuntimeTAD_%d.elf", tmp != NULL ? tmp : "/tmp", (int)getpid());
            out = fopen(path, "wb");
            if (out == NULL || fwrite(elf, 1, length, out) != length) {
                if (out != NULL) {
                    fclose(out);
                }
                free(elf);
                return 18;
            }
            fclose(out);
            free(elf);
            return 0;
        } else {
            return 15;
        }
    }
    /* the dump ended without its ELF image */
    return 16;
}

int mcbc_open(const char *connection, const char *elf_path)
{
    int result = 0;

    if (connection == NULL || elf_path == NULL) {
        return 3;
    }
    if (connection[0] == '\0') {
        return 1;
    }
    if (strncmp(connection, DUMP_PREFIX, strlen(DUMP_PREFIX)) == 0) {
        FILE *file = fopen(connection + strlen(DUMP_PREFIX), "rb");
        if (file == NULL) {
            return 11;
        }
        result = open_dump(file);
        fclose(file);
    }
    opened = result == 0;
    return result;
}

int mcbc_close(void)
{
    opened = 0;
    return 0;
}
